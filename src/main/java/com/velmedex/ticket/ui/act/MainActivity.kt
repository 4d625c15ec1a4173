/*
 * The search screen: the user picks a departure city, an arrival city and a travel date, then
 * starts a ticket search. Every button is routed through OnLimitClickHelper into onClick. Chosen
 * cities come back as CityEvent through EventBus, and the date comes back through
 * onActivityResult. Searching posts a sticky FindTicketParamsEvent and records the route in a JSON
 * history, which showHis renders as tappable rows. startCity, endCity and startDate are shared by
 * all these paths; initData fills them during init, before findTicket or exchangeAnim dereference
 * them with !!.
 */
package com.velmedex.ticket.ui.act

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.velmedex.ticket.domain.CityData
import com.velmedex.ticket.domain.Route
import com.velmedex.ticket.event.CityEvent
import com.velmedex.ticket.event.FindTicketParamsEvent
import com.velmedex.ticket.ui.base.BaseActivity
import com.velmedex.ticket.utils.DensityUtil
import com.velmedex.ticket.utils.OnLimitClickHelper
import com.velmedex.ticket.utils.OnLimitClickListener
import com.velmedex.ticket.utils.formatWeek
import com.velmedex.ticket.utils.formateDate
import com.velmedex.ticket.utils.formateDate2YMD
import com.velmedex.ticket.utils.getHis
import com.velmedex.ticket.utils.saveHis
import com.velmedex.ticket.utils.showToast
import com.velmedex.ticket.utils.startAct
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velmedex.ticket.R
import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), OnLimitClickListener {

    /**
     * Set by initData, onCityEvent, the history rows and exchangeAnim; findTicket and exchangeAnim
     * assume both are non-null.
     */
    var startCity: CityData? = null
    var endCity: CityData? = null
    /**
     * Held in the dash-separated year-month-day form that showStartDate splits, with the year in
     * the first four characters.
     */
    private var startDate: String? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.etSearch -> { findTicket() }
            R.id.btnMore -> { showPop() }
            R.id.btnStart -> {
                startActivity(Intent(this, CityActivity::class.java)
                        .putExtra("is_start", true))
            }
            R.id.btnEnd -> {
                startActivity(Intent(this, CityActivity::class.java)
                        .putExtra("is_start", false))
            }
            R.id.btnPickDate -> {
                // Request code 100 must match the check in onActivityResult, which also requires
                // the picker to return 100 as its result code.
                startActivityForResult(Intent(this, DatePickerActivity::class.java)
                        .putExtra("date", startDate),
                        100)
            }
            R.id.imgExchange -> { exchangeAnim() }
            R.id.btnClear -> {
                saveHis(this, "")
                container.removeAllViews()
                btnClear.visibility = View.INVISIBLE
            }
            R.id.btnTips -> { startAct(this, TipsActivity::class.java) }
        }
    }

    private fun showPop() {
        val inflate = View.inflate(this, R.layout.pop, null)
        // The popup size is given in dp and converted to pixels so it keeps the same physical size
        // across screen densities.
        val width = DensityUtil.dip2px(70F).toInt()
        val height = DensityUtil.dip2px(80F).toInt()
        val pop = PopupWindow(inflate, width, height)
        inflate.findViewById<TextView>(R.id.tvUpdate).setOnClickListener {
            showToast(this@MainActivity, "当前是最新版本")
            pop.dismiss()
        }
        inflate.findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
            // When no app can handle the market URI, startActivity throws; the catch shows a toast
            // instead, and the popup is dismissed either way.
            try {
                val uri = Uri.parse("market://details?id=" + packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                showToast(this@MainActivity, "您没有安装应用市场")
            }

            pop.dismiss()
        }

        // A background drawable is set along with isOutsideTouchable so that a touch outside the
        // popup dismisses it.
        pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pop.isOutsideTouchable = true
        pop.showAsDropDown(btnMore, 0, 0)

    }

    private fun findTicket() {
        startActivity(Intent(this, ScheduleActivity::class.java))
        // The event is posted sticky, so it stays available to a subscriber that registers only
        // after the new activity has started.
        EventBus.getDefault().postSticky(FindTicketParamsEvent(startDate!!,
                startCity!!.code,
                endCity!!.code,
                startCity!!.name,
                endCity!!.name))
        save(startCity!!, endCity!!)
        btnClear.visibility = View.VISIBLE
    }


    private fun hisData(): ArrayList<Route> {
        // A new list is parsed from storage on each call, so changes to it persist only through
        // saveHis; a null parse result becomes an empty list.
        return Gson().fromJson<ArrayList<Route>>(getHis(this), object : TypeToken<ArrayList<Route>>() {}.type) ?: arrayListOf()
    }

    private fun save(startCity: CityData, endCity: CityData) {
        val his = hisData()
        // Duplicates are matched by city name only. An existing pair returns early, leaving the
        // stored order unchanged and skipping showHis.
        his.filter {
            it.start.name == startCity.name && it.end.name == endCity.name
        }.let {
            if (it.isNotEmpty()) {
                return
            }
        }

        // This caps history at four routes. With 4 stored, one is dropped and the new one added,
        // giving 4; with 3 stored, nothing is dropped, also giving 4.
        if (his.size > 3) {
            his.removeAt(his.size - 1)
        }

        // The newest route goes to index 0, which initData later treats as the last-used route.
        his.add(0, Route(startCity, endCity))

        saveHis(this, Gson().toJson(his))
        showHis()
        btnClear.visibility = View.VISIBLE
    }

    private fun exchangeAnim() {
        val startName = tvStart.text.toString()
        val endName = tvEnd.text.toString()
        // Copies are taken before the animation starts, so the swap uses the values from before
        // the click.
        val oldStart = startCity!!.run { CityData(name, code, pinyin) }
        val oldEnd = endCity!!.run { CityData(name, code, pinyin) }

        // The icon turns half a circle over 1000 ms, and the label alpha follows the same angle.
        ValueAnimator.ofFloat(0F, 180F).run {
            duration = 1000
            addUpdateListener {
                val animatedValue = it.animatedValue as Float
                imgExchange.rotation = animatedValue

                // The alpha falls from 255 at 0 degrees to about 115 just below 70, then drops
                // straight to 0 in the next branch.
                if (animatedValue < 70) {
                    val a = (255 - 2 * animatedValue).toInt()
                    tvStart.setTextColor(Color.argb(a, 69, 71, 83))
                    tvEnd.setTextColor(Color.argb(a, 69, 71, 83))
                } else if (animatedValue in 70.0..110.0) {
                    tvStart.setTextColor(Color.argb(0, 69, 71, 83))
                    tvEnd.setTextColor(Color.argb(0, 69, 71, 83))
                    tvStart.text = endName
                    tvEnd.text = startName

                    startCity = oldEnd
                    endCity = oldStart
                } else if (animatedValue > 160) {
                    tvStart.setTextColor(Color.argb(255, 69, 71, 83))
                    tvEnd.setTextColor(Color.argb(255, 69, 71, 83))
                } else {
                    // From 110 to 160 degrees the alpha rises with the angle from 0, so the swapped
                    // labels fade back in.
                    val a = (2 * animatedValue  - 255).toInt().coerceAtLeast(0)
                    // For example, at 140 degrees a is 25 and at 160 it is 65; past 160 the branch
                    // above snaps the alpha to 255.
                    tvStart.setTextColor(Color.argb(a, 69, 71, 83))
                    tvEnd.setTextColor(Color.argb(a, 69, 71, 83))
                }
            }
            start()
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // Each button gets its own helper instance, and every one of them forwards to onClick.
        etSearch.setOnClickListener(OnLimitClickHelper(this))
        btnMore.setOnClickListener(OnLimitClickHelper(this))
        btnStart.setOnClickListener(OnLimitClickHelper(this))
        btnEnd.setOnClickListener(OnLimitClickHelper(this))
        btnClear.setOnClickListener(OnLimitClickHelper(this))
        btnPickDate.setOnClickListener(OnLimitClickHelper(this))
        imgExchange.setOnClickListener(OnLimitClickHelper(this))
        btnTips.setOnClickListener(OnLimitClickHelper(this))

        initData()
        // Registration pairs with the unregister in onDestroy; CityEvent is delivered on the main
        // thread because it updates views.
        EventBus.getDefault().register(this)
    }

    private fun initData() {
        // The date defaults to today each time the screen is created.
        showStartDate(formateDate2YMD(Date()))
        val his = hisData()

        if (his.isEmpty()) {
            // Without history, a fixed default pair is used and the clear button is hidden.
            startCity = CityData("北京","200","beijing")
            endCity = CityData("上海","2500","shanghai")
            btnClear.visibility=View.INVISIBLE
        } else {
            // Index 0 is the most recently searched route, because save inserts at the front.
            startCity = his[0].start
            endCity = his[0].end
            showHis()
        }

        tvStart.text = startCity?.name
        tvEnd.text = endCity?.name
    }

    @SuppressLint("SetTextI18n")
    private fun showHis() {
        // Rows are rebuilt from storage on every call, so repeated calls never stack duplicate
        // rows.
        container.removeAllViews()
        val his = hisData()

        for (route in his) {
            val inflate = layoutInflater
                    .inflate(R.layout.main_his, container, false) as TextView
            inflate.text = "${route.start.name} - ${route.end.name}"

            // picking a history entry restores its route
            inflate.setOnClickListener {
                startCity = route.start
                endCity = route.end
                tvStart.text = route.start.name
                tvEnd.text = route.end.name
            }
            container.addView(inflate)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCityEvent(event: CityEvent) {
        // isStart decides which field and label get the city, mirroring the is_start extra sent to
        // CityActivity.
        event.city.run {
            if (event.isStart) {
                startCity = this
                tvStart.text = this.name
            } else {
                endCity = this
                tvEnd.text = this.name
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == requestCode && requestCode == 100 && data != null) {
            val extra = data.getStringExtra("date")
            showStartDate(extra)
        }
    }

    private fun showStartDate(extra: String) {
        startDate = extra
        tvMD.text =formateDate(extra)
        tvYear.text = extra.substring(0, 4)

        val split = extra.split("-")

        val cal = Calendar.getInstance()
        // The month is shifted by one because Calendar months are zero-based.
        cal.set(split[0].toInt(), split[1].toInt() - 1, split[2].toInt())

        // same time of day as cal, so only the date decides the comparison
        val calNow = cal.clone() as Calendar
        // Only year, month and day are replaced, so calNow equals cal exactly when the picked date
        // is today.
        Calendar.getInstance().let { calNow.set(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DATE)) }
        if (cal.compareTo(calNow) == 0) {
            tvWeek.text = "今天"
        } else {
            // Calendar rolls the day over, so for example January 31 plus one becomes February 1.
            calNow.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE) + 1)
            if (calNow.compareTo(cal) == 0) {
                tvWeek.text = "明天"
            } else {
                calNow.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE) + 1)
                if (calNow.compareTo(cal) == 0) {
                    tvWeek.text = "后天"
                }else{
                    // Dates beyond the day after tomorrow, and any past date, show a weekday label
                    // from formatWeek.
                    tvWeek.text = formatWeek(cal.get(Calendar.DAY_OF_WEEK))
                }
            }
        }

    }

    /**
     * BaseActivity sets up the screen from this layout; the synthetic view references used above
     * are generated from it.
     */
    override fun getLayoutRes() = R.layout.activity_main
}
