/*
 * Rebuilds a month grid from plain views on each setCalendarAndValidRang call. It adds a weekday
 * header, blank cells up to the first weekday, one TextView per day tagged with its yyyy-MM-dd
 * text, then blanks to complete the last week. A tap on an enabled day moves the single highlight
 * held in selView and reports the date. The tags let callers find a day cell by its date text.
 */
package com.velmedex.ticket.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velmedex.ticket.utils.calendar2String
import java.util.Calendar

/**
 * One month: a weekday header row, then a row per week with a child view per day. Days in the valid
 * range can be tapped, which selects them and calls the listener with "yyyy-MM-dd"; the others are
 * greyed.
 */
class CalenderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface DayClickListener {
        fun onDayClicked(v: View?, date: String?)
    }

    private var selView: TextView? = null

    init {
        orientation = VERTICAL
    }

    /**
     * range holds day-of-month numbers, not dates. A month starting on a Tuesday has DAY_OF_WEEK 3
     * on its first day, so it gets 3 - 1 = 2 leading blanks.
     */
    fun setCalendarAndValidRang(calendar: Calendar, range: IntRange, listener: DayClickListener, selectedDate: String?) {
        removeAllViews()
        var row = addRow()
        "日一二三四五六".forEach { row.addView(cell(it.toString())) }
        // Cloned so that moving through the days leaves the caller's calendar unchanged.
        val day = calendar.clone() as Calendar
        day.set(Calendar.DAY_OF_MONTH, 1)
        row = addRow()
        repeat(day.get(Calendar.DAY_OF_WEEK) - 1) { row.addView(cell("")) }
        for (d in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // A new week row starts once seven cells are placed.
            if (row.childCount == 7) row = addRow()
            day.set(Calendar.DAY_OF_MONTH, d)
            val date = calendar2String(day)
            val tv = cell(d.toString())
            tv.tag = date
            if (d in range) {
                tv.setOnClickListener {
                    select(tv)
                    listener.onDayClicked(it, date)
                }
            } else {
                tv.setTextColor(Color.LTGRAY)
            }
            // A preselected date is highlighted even outside the range, but it still gets no click
            // listener.
            if (date == selectedDate) select(tv)
            row.addView(tv)
        }
        while (row.childCount < 7) row.addView(cell(""))
    }

    fun clearSel() {
        selView?.setBackgroundColor(Color.TRANSPARENT)
        selView = null
    }

    private fun select(tv: TextView) {
        clearSel()
        tv.setBackgroundColor(Color.rgb(33, 150, 243))
        selView = tv
    }

    private fun addRow() = LinearLayout(context).also { addView(it) }

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
    }
}
