/*
 * Shows four multi-select filter groups full screen: departure stations, arrival stations, train
 * types and seats. The options arrive as a sticky ConditionEvent and the earlier choices as a
 * sticky SelConditionEvent, both through EventBus. Confirm posts the current selections as
 * SelConditionResultEvent and closes. Cancel closes without posting, and reset clears all four
 * groups.
 */
package com.velmedex.ticket.ui.act

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velmedex.ticket.R
import com.velmedex.ticket.domain.TicketBean
import com.velmedex.ticket.event.ConditionEvent
import com.velmedex.ticket.event.SelConditionEvent
import com.velmedex.ticket.event.SelConditionResultEvent
import com.velmedex.ticket.ui.widget.MyGridView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FilterActivity : Activity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        // 全屏
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Registration comes after setContentView because sticky events are delivered during
        // register, and the handlers look up views in this layout.
        EventBus.getDefault().register(this)
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.btnCommand).setOnClickListener(this)
        findViewById<TextView>(R.id.btnReset).setOnClickListener(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onConditionEvent(e: ConditionEvent) {
        // Removing the sticky event stops it from being delivered again to any later subscriber of
        // this type.
        EventBus.getDefault().removeStickyEvent(e)
        showData(e.filter)
    }

    /**
     * Each filter id is routed to its grid, and ids other than these four are ignored.
     */
    private fun showData(filter: List<TicketBean.FilterBeanX.FilterBean>) {
        filter.forEach {
            when (it.id) {
                "arrivalStations" -> findViewById<MyGridView>(R.id.condition2).setData(it.name, it.pros)
                "seats" -> findViewById<MyGridView>(R.id.condition4).setData(it.name, it.pros)
                "departureStations" -> findViewById<MyGridView>(R.id.condition1).setData(it.name, it.pros)
                "trainTypes" -> findViewById<MyGridView>(R.id.condition3).setData(it.name, it.pros)
            }

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSelConditionEvent(e: SelConditionEvent) {
        // Removing the sticky event keeps later subscribers from receiving these earlier
        // selections again.
        EventBus.getDefault().removeStickyEvent(e)
        // 回显
        findViewById<MyGridView>(R.id.condition1).setSelList(e.selStart)
        findViewById<MyGridView>(R.id.condition2).setSelList(e.selEnd)
        findViewById<MyGridView>(R.id.condition3).setSelList(e.selType)
        findViewById<MyGridView>(R.id.condition4).setSelList(e.selSeat)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> finish()

            R.id.btnCommand -> postConditions()

            // 重置
            R.id.btnReset -> {
                findViewById<MyGridView>(R.id.condition1).reset()
                findViewById<MyGridView>(R.id.condition2).reset()
                findViewById<MyGridView>(R.id.condition3).reset()
                findViewById<MyGridView>(R.id.condition4).reset()
            }
        }
    }

    private fun postConditions() {
        // Lists are passed in the order departure, arrival, train type, seat, which matches
        // condition1 to condition4.
        EventBus.getDefault().post(SelConditionResultEvent(findViewById<MyGridView>(R.id.condition1).getSelList(), findViewById<MyGridView>(R.id.condition2).getSelList(), findViewById<MyGridView>(R.id.condition3).getSelList(), findViewById<MyGridView>(R.id.condition4).getSelList()))
        finish()
        // Only the exit animation sheet_out is applied; 0 means no enter animation for the screen
        // underneath.
        overridePendingTransition(0, R.anim.sheet_out)
    }

    override fun onDestroy() {
        // Unregistering before the activity is torn down stops EventBus from delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
