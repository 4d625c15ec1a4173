/*
 * Shows the trains for one route and date, fetched over HTTP, and lets the user step or pick the
 * date, sort, and filter the list. The route arrives as a sticky FindTicketParamsEvent, which
 * starts the first fetch. Each fetch replaces trainList and filterList and sorts by the remembered
 * sortType. Sorting then calls showListDatas, which applies the four selection lists and hands the
 * result to the adapter. Filter state goes out to FilterActivity as sticky events and comes back
 * through SelConditionResultEvent.
 */
package com.velmedex.ticket.ui.act

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RadioGroup

import com.velmedex.adl.http.CommonResult
import com.velmedex.adl.http.JsonCallback
import com.velmedex.ticket.adapter.ScheduleAdapter
import com.velmedex.ticket.domain.TicketBean
import com.velmedex.ticket.event.ConditionEvent
import com.velmedex.ticket.event.FindTicketParamsEvent
import com.velmedex.ticket.event.SelConditionEvent
import com.velmedex.ticket.event.SelConditionResultEvent
import com.velmedex.ticket.event.TrainScheduleDetailEvent
import com.velmedex.ticket.ui.base.BaseActivity
import com.velmedex.ticket.utils.showToast
import com.velmedex.ticket.utils.formateDate2MDW
import com.velmedex.ticket.utils.string2Calendar
import com.velmedex.ticket.utils.calendar2String
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmedex.ticket.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_schedule.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private var mAdapter: ScheduleAdapter? = null
    private var params: FindTicketParamsEvent? = null
    private var selDate: String? = null
    /**
     * trainList is sorted in place by sort and is the source that every filter pass reads;
     * selTrainList is a reused buffer that showListDatas clears and refills.
     */
    private var trainList = mutableListOf<TicketBean.ListBeanX>()//原始数据
    private var selTrainList = mutableListOf<TicketBean.ListBeanX>()//筛选后的数据
    /**
     * 1 = departure time, 2 = duration, 3 = total tickets left; it is remembered so that a new
     * fetch is sorted the same way as the radio choice.
     */
    private var sortType = 1 //默认根据时间排序
    /*条件筛选*/
    private var filterList = mutableListOf<TicketBean.FilterBeanX.FilterBean>()//筛选菜单的数据
    /**
     * Each selection list holds ids as strings, compared with toString() of the matching bean
     * field; an empty list puts no limit on that field.
     */
    private var selStart = mutableListOf<String>()//选择的车站
    private var selEnd = mutableListOf<String>()//选择的终点站
    private var selType = mutableListOf<String>()//选择的车站类型
    private var selSeat = mutableListOf<String>()//选择的座位类型
    override fun getLayoutRes(): Int {
        return R.layout.activity_schedule
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnNex -> {
                //下一天
                changeDate(1)
            }
            R.id.btnPre -> {
                //前一天
                changeDate(-1)
            }
            R.id.btnBack -> {
                //回退
                finish()
            }
            R.id.btnDate -> {
                //选择开行时间
                startActivityForResult(Intent(this@ScheduleActivity, DatePickerActivity::class.java).putExtra("date", selDate), 110)
            }
            R.id.cbMultiSel -> {
                //条件筛选页面
                startActivity(Intent(this, FilterActivity::class.java))
                overridePendingTransition(R.anim.sheet_in, 0)
                // Both events are sticky, so FilterActivity can still receive them when it
                // registers, even though they are posted after startActivity.
                EventBus.getDefault().postSticky(ConditionEvent(filterList))
                EventBus.getDefault().postSticky(SelConditionEvent(selStart, selEnd, selType, selSeat))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result of 100 for request 110 that carries data is used; any other result leaves
        // the date and the list unchanged.
        if (110 == requestCode && 100 == resultCode && data != null) {
            selDate = data.getStringExtra("date")
            tvDate.text = formateDate2MDW(selDate!!)
            findTicket(selDate!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFindTicketParamsEvent(event: FindTicketParamsEvent) {
        // Removing the sticky event keeps a later registration from receiving the same search
        // again.
        EventBus.getDefault().removeStickyEvent(event)//移除粘性事件
        params = event
        tvStart.text = event.startName
        tvEnd.text = event.endName
        // The fetch is asynchronous, so setting selDate after the call still happens before any
        // response arrives.
        findTicket(event.date)
        selDate = event.date
        tvDate.text = formateDate2MDW(event.date)
    }


    /**
     * This receives SelConditionResultEvent from the filter page. SelConditionEvent carries the
     * state out to that page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelConditionResultEvent(e: SelConditionResultEvent) {
        //筛选完成后
        selStart.clear()
        // Each list is cleared and refilled rather than reassigned, so the same list objects stay
        // in use for the next FilterActivity launch.
        selStart.addAll(e.selStart)
        selEnd.clear()
        selEnd.addAll(e.selEnd)
        selType.clear()
        selType.addAll(e.selType)
        selSeat.clear()
        selSeat.addAll(e.selSeat)
        showListDatas()
    }

    /**
     * Returns true as soon as any price's seat id is among the selected seats; an empty prices
     * list gives false.
     */
    private fun hasSeat(prices: List<TicketBean.ListBeanX.PricesBean>): Boolean {
        for (p in prices) {
            if (selSeat.contains(p.seat.toString())) {
                return true
            }
        }
        return false
    }

    private fun changeDate(offset: Int) {
        // Does nothing until a date is known, that is, before the params event or a date pick.
        selDate?.let {
            val c = string2Calendar(it)
            // An out-of-range day is left for Calendar to normalize; with a lenient calendar, Jan
            // 31 + 1 becomes Feb 1, and Mar 1 - 1 becomes the last day of February.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + offset)
            selDate = calendar2String(c)
            tvDate.text = formateDate2MDW(selDate!!)
            findTicket(selDate!!)
        }
    }


    private fun showListDatas() {
        // With no conditions at all, the full sorted list is shown directly and the filter button
        // is shown as inactive.
        if (selStart.isEmpty() && selEnd.isEmpty() && selType.isEmpty() && selSeat.isEmpty()) {
            //条件为空，无筛选
            mAdapter?.replaceData(trainList)
            cbMultiSel.isSelected = false
        } else {
            //有筛选
            selTrainList.clear()
            // For example, with selStart = ["12"], selSeat = ["3"] and the other lists empty, a
            // train is kept only if it departs from station 12 and has a price whose seat is 3.
            selTrainList.addAll(trainList.filter {
                (
                        (selStart.isEmpty() || selStart.contains(it.departStationId.toString()))
                                && (selEnd.isEmpty() || selEnd.contains(it.destStationId.toString()))
                                && (selType.isEmpty() || selType.contains(it.trainType.toString()))
                                ).let { n2 ->
                    //是否选择了座位条件
                    if (!selSeat.isEmpty()) {
                        // The seat check runs only when the station and type conditions already
                        // pass.
                        if (n2) {
                            //其他条件均满足
                            hasSeat(it.prices)
                        } else false
                    } else n2
                }
            })
            mAdapter?.replaceData(selTrainList)
            cbMultiSel.isSelected = true
        }

        //无数据时显示空布局
        if (mAdapter?.data?.isEmpty() == true) {
            mAdapter?.setEmptyView(R.layout.no_data)
        }
    }


    @SuppressLint("CheckResult")
    private fun findTicket(d: String) {
        // If params has not arrived, the map stays empty and the request is sent without these
        // query values.
        val map = HashMap<String, String?>()
        params?.apply {
            map["r"] = "train/trainTicket/getTickets"
            map["primary[departureDate]"] = d
            map["primary[departureCityCode]"] = startCode
            map["primary[departureCityName]"] = startName
            map["primary[arrivalCityCode]"] = endCode
            map["primary[arrivalCityName]"] = endName
        }
        showLoading()
        OkGo.get<CommonResult<TicketBean>>("http://huoche.tuniu.com/station_1708_2500")
                .tag(this)
                .params(map)
                .execute(object : JsonCallback<CommonResult<TicketBean>>() {
                    override fun onSuccess(response: Response<CommonResult<TicketBean>>) {
                        val data = response.body().data
                        trainList.clear()
                        trainList.addAll(data.list)
                        // sort also calls showListDatas, so the current filters are applied again
                        // to the new data.
                        sort(sortType)
                        //初始化筛选菜单
                        filterList.clear()
                        // The filter menu is refreshed from each response and is only read the
                        // next time the filter page opens.
                        filterList.addAll(data.filter.filter)
                    }

                    override fun onFailed(message: String?) {
                        showToast(this@ScheduleActivity, "服务器出问题了，请稍后再试")
                    }

                    // Called after either success or failure, so the loading indicator is hidden
                    // in both cases.
                    override fun onFinish() {
                        super.onFinish()
                        disLoading()
                    }
                })

    }

    override fun init(savedInstanceState: Bundle?) {
        setupRv()
        // The adapter is created first because registering delivers the sticky params event at
        // once, which fetches and then fills the adapter.
        EventBus.getDefault().register(this)
        btnNex.setOnClickListener(this)
        btnPre.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        btnDate.setOnClickListener(this)
        rg.setOnCheckedChangeListener(this)
        cbMultiSel.setOnClickListener(this)
    }

    private fun setupRv() {
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = ScheduleAdapter()
        rv.adapter = mAdapter
        mAdapter?.bindToRecyclerView(rv)
        mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                startActivity(Intent(this@ScheduleActivity, TrainScheduleDetailActivity::class.java))
                // The item comes from the adapter's current data, so after filtering the position
                // refers to the filtered list.
                EventBus.getDefault().postSticky(TrainScheduleDetailEvent(mAdapter!!.data[position]))
            }
        }
        mAdapter?.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbTime -> sort(1)
            R.id.rbDuration -> sort(2)
            R.id.rbTicket -> sort(3)
        }
    }

    /**
     * Sorts ascending; for type 3 the key is the sum of leftNumber, so prices with 2 and 5 left
     * give 7, and trains with fewer tickets come first.
     */
    private fun sort(type: Int) {
        sortType = type
        when (type) {
            1 -> //出发时间
                if (trainList.size > 1) trainList.sortWith(compareBy<TicketBean.ListBeanX> { it.departDepartTime })
            2 -> //历时时长
                if (trainList.size > 1) trainList.sortWith(compareBy<TicketBean.ListBeanX> { it.duration })
            3 -> //查询余票
                if (trainList.size > 1) trainList.sortWith(compareBy<TicketBean.ListBeanX> { it.prices.sumBy { p -> p.leftNumber } })
        }
        showListDatas()
    }

    override fun onDestroy() {
        // Unregistering here stops result events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
