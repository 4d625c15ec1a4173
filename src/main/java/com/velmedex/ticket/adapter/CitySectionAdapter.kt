/*
 * Binds a sectioned city list. Header rows use item_section_header and show the section's header
 * text, while ordinary rows use item_section and show the name of the wrapped city `t`; a null
 * holder or item leaves the row unchanged or sets null text.
 */
package com.velmedex.ticket.adapter

import com.velmedex.ticket.R
import com.velmedex.ticket.domain.CityDataSection
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CitySectionAdapter(datas: List<CityDataSection>) :
        BaseSectionQuickAdapter<CityDataSection, BaseViewHolder>(R.layout.item_section, R.layout.item_section_header, datas) {

    override fun convertHead(helper: BaseViewHolder?, item: CityDataSection?) {
        helper?.setText(R.id.tvHead, item?.header)
    }

    override fun convert(helper: BaseViewHolder?, item: CityDataSection?) {
        helper?.setText(R.id.tvItem, item?.t?.name)
    }
}
