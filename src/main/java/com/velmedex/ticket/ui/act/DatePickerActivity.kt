/*
 * Lets the user pick a date within a 30-day window starting today, drawn as up to three
 * consecutive month calendars. The date passed in the "date" extra is handed to each calendar. The
 * calendar references are kept in fields so a tap in one calendar can clear the selection in the
 * other two. Any tap then returns the chosen date under "date" with result code 100 and closes the
 * screen.
 */
package com.velmedex.ticket.ui.act

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velmedex.ticket.R
import com.velmedex.ticket.ui.base.BaseActivity
import com.velmedex.ticket.ui.widget.CalenderView
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class DatePickerActivity : BaseActivity() {

    /**
     * Filled in order by addCalendarView; the second and third stay null when the 30 days end
     * within an earlier month.
     */
    private var calenderView1: CalenderView? = null
    private var calenderView2: CalenderView? = null
    private var calenderView3: CalenderView? = null
    private var startDate: String? = null

    override fun init(savedInstanceState: Bundle?) {
        this.startDate = intent.getStringExtra("date")
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        addCalendarView()
    }

    /**
     * Builds the calendars one month at a time. Each month subtracts the days it covers from the
     * 30-day budget and stops once nothing remains.
     */
    @SuppressLint("SetTextI18n")
    private fun addCalendarView() {
        // 第1个日历
        val curCalendar = Calendar.getInstance()
        val actualMaximum = curCalendar.getActualMaximum(DAY_OF_MONTH)
        val curDay = curCalendar.get(DAY_OF_MONTH)
        // valDays counts the days left after today. For example, day 20 of a 31-day month gives 11
        // and a valid range of 20..31, which is 12 days including today.
        val valDays = actualMaximum - curDay

        var view = layoutInflater.inflate(R.layout.item_date, findViewById<LinearLayout>(R.id.calendarContainer), false)
        view.findViewById<TextView>(R.id.tvDate).text = "${curCalendar.get(YEAR)}-${curCalendar.get(MONTH) + 1}"
        val curCalendarView = view.findViewById<CalenderView>(R.id.calendarV)
        curCalendarView.setCalendarAndValidRang(curCalendar, curDay..curDay + valDays, object : CalenderView.DayClickListener {
            override fun onDayClicked(v: View?, date: String?) {
                calenderView2?.clearSel()
                calenderView3?.clearSel()
                finishWithDate(date)

            }
        }, startDate)
        calenderView1 = curCalendarView
        findViewById<LinearLayout>(R.id.calendarContainer).addView(view)
        // 剩余可选日期
        val remainDays = 30 - (valDays + 1)
        if (remainDays <= 0) {
            return
        }

        // 第2个日历
        val secCalendar = Calendar.getInstance()
        // The day is fixed to 1 so that adding a month cannot overflow, as from the 31st into a
        // shorter month. Calendar's default lenient mode rolls month 12 into January of the next
        // year.
        secCalendar.set(curCalendar.get(YEAR), curCalendar.get(MONTH) + 1, 1)
        val actualMaximum1 = secCalendar.getActualMaximum(DAY_OF_MONTH)
        view = layoutInflater.inflate(R.layout.item_date, findViewById<LinearLayout>(R.id.calendarContainer), false)
        view.findViewById<TextView>(R.id.tvDate).text = "${secCalendar.get(YEAR)}-${secCalendar.get(MONTH) + 1}"
        val secCalendarView = view.findViewById<CalenderView>(R.id.calendarV)
        secCalendarView.setCalendarAndValidRang(secCalendar, 1..remainDays, object : CalenderView.DayClickListener {
            override fun onDayClicked(v: View?, date: String?) {
                calenderView1?.clearSel()
                calenderView3?.clearSel()
                finishWithDate(date)
            }
        }, startDate)
        calenderView2 = secCalendarView
        findViewById<LinearLayout>(R.id.calendarContainer).addView(view)
        // 剩余可选日期
        val remainDays1 = remainDays - actualMaximum1
        if (remainDays1 <= 0) {
            return
        }

        // 第3个日历
        val thdCalendar = Calendar.getInstance()
        // Same lenient month arithmetic as the second calendar, two months ahead.
        thdCalendar.set(curCalendar.get(YEAR), curCalendar.get(MONTH) + 2, 1)
        view = layoutInflater.inflate(R.layout.item_date, findViewById<LinearLayout>(R.id.calendarContainer), false)
        view.findViewById<TextView>(R.id.tvDate).text = "${thdCalendar.get(YEAR)}-${thdCalendar.get(MONTH) + 1}"
        val thdCalendarView = view.findViewById<CalenderView>(R.id.calendarV)
        thdCalendarView.setCalendarAndValidRang(thdCalendar, 1..remainDays1, object : CalenderView.DayClickListener {
            override fun onDayClicked(v: View?, date: String?) {
                calenderView2?.clearSel()
                calenderView1?.clearSel()
                finishWithDate(date)

            }
        }, startDate)
        calenderView3 = thdCalendarView
        findViewById<LinearLayout>(R.id.calendarContainer).addView(view)

    }

    /**
     * A null date closes the screen without setting a result, so the caller receives its default
     * result.
     */
    private fun finishWithDate(date: String?) {
        if (date != null) {
            val intent = Intent()
            intent.putExtra("date", date)
            setResult(100, intent)
        }
        finish()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_date_picker
    }
}
