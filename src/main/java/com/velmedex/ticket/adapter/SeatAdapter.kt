package com.velmedex.ticket.adapter

import com.velmedex.ticket.R
import com.velmedex.ticket.domain.TicketBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** One row per seat class: name, price and the seats left (未开售 when not on sale yet). */
class SeatAdapter : BaseQuickAdapter<TicketBean.ListBeanX.PricesBean, BaseViewHolder>(R.layout.item_seat) {

    override fun convert(helper: BaseViewHolder?, item: TicketBean.ListBeanX.PricesBean?) {
        helper ?: return
        item ?: return
        helper.setText(R.id.tvSeat, item.seatName)
        helper.setText(R.id.tvPrice, "¥${item.price}")
        helper.setText(R.id.tvLeft, seatLeft(item))
    }
}
