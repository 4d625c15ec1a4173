/*
 * Fills one train-schedule row from a TicketBean.ListBeanX. It sets the departure and arrival
 * times and stations, the lowest seat price, the train number, the duration, a day-overflow marker
 * and up to four seat summaries.
 */
package com.velmedex.ticket.adapter

import com.velmedex.ticket.R
import com.velmedex.ticket.domain.TicketBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ScheduleAdapter :
        BaseQuickAdapter<TicketBean.ListBeanX, BaseViewHolder>(R.layout.item_schedule) {

    override fun convert(helper: BaseViewHolder?, item: TicketBean.ListBeanX?) {
        helper ?: return
        item ?: return
        helper.setText(R.id.tvStartTime, item.departDepartTime)
        helper.setText(R.id.tvEndTime, item.destArriveTime)
        helper.setText(R.id.tvStart, item.departStationName)
        helper.setText(R.id.tvEnd, item.destStationName)

        // 价格
        // getMinPrice takes the cheapest entry of the same price list that is shown seat by seat
        // below.
        helper.setText(R.id.tvPrice, "${getMinPrice(item.prices)}起")

        helper.setText(R.id.tvTrainNum, item.trainNum)
        helper.setText(R.id.tvDuration, item.durationStr)

        // +1日
        helper.setText(R.id.tvPlus, if (item.durationDay - 1 > 0) "+" + (item.durationDay - 1) else "")

        // Rows are recycled, so all four seat labels are blanked first. Otherwise a train with
        // fewer price entries would keep the previous row's seat text.
        helper.setText(R.id.tvSeat1, "")
        helper.setText(R.id.tvSeat2, "")
        helper.setText(R.id.tvSeat3, "")
        helper.setText(R.id.tvSeat4, "")
        // Only the first four price entries get a label; later entries fall through the when and
        // are not shown.
        item.prices.forEachIndexed { index, it ->
            when (index) {
                0 -> {
                    helper.setText(R.id.tvSeat1, seatInfo(it))
                }

                1 -> {
                    helper.setText(R.id.tvSeat2, seatInfo(it))
                }

                2 -> {
                    helper.setText(R.id.tvSeat3, seatInfo(it))
                }

                3 -> {
                    helper.setText(R.id.tvSeat4, seatInfo(it))
                }
            }
        }
    }

    private fun seatInfo(p: TicketBean.ListBeanX.PricesBean) = "${p.seatName}: ${seatLeft(p)}"

    private fun getMinPrice(prices: MutableList<TicketBean.ListBeanX.PricesBean>): Double? {
        // minBy compares entries by price and yields the entry itself, so its price is read
        // afterwards.
        return prices.minBy {
            it.price
        }?.price
    }
}

/**
 * When there is no seat status, a negative leftNumber shows "未开售" and any other count shows it
 * with "张", for example 5 gives "5张". A non-empty status is shown as given.
 */
fun seatLeft(p: TicketBean.ListBeanX.PricesBean): String {
    if (p.seatStatus.isNullOrEmpty()) {
        return if (p.leftNumber < 0) {
            "未开售"
        } else {
            "${p.leftNumber}张"
        }
    }

    return p.seatStatus
}
