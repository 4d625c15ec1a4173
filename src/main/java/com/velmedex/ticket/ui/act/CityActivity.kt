/*
 * Lists the cities of assets/city.json in a sectioned RecyclerView and reports the tapped city
 * through EventBus. init parses the file with Gson and groups the cities by the upper-cased first
 * letter of their pinyin. It flattens the groups into one header-then-cities list, which the
 * adapter and the click handler share.
 */
package com.velmedex.ticket.ui.act

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.velmedex.ticket.R
import com.velmedex.ticket.adapter.CitySectionAdapter
import com.velmedex.ticket.domain.CityData
import com.velmedex.ticket.domain.CityDataSection
import com.velmedex.ticket.event.CityEvent
import com.velmedex.ticket.ui.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_city.*
import org.greenrobot.eventbus.EventBus

/**
 * The cities of assets/city.json under one header per pinyin initial, A to Z. A tap posts CityEvent
 * for the start or the end city ("is_start") and closes.
 */
class CityActivity : BaseActivity() {

    override fun getLayoutRes() = R.layout.activity_city

    override fun init(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        val cities = assets.open("city.json").reader().use { Gson().fromJson(it, Array<CityData>::class.java) }
        val sections = mutableListOf<CityDataSection>()
        // toSortedMap puts the initials in alphabetical order, and cities keep their file order
        // within a group. Each pinyin must have at least one character for substring(0, 1).
        cities.groupBy { it.pinyin.substring(0, 1).toUpperCase() }.toSortedMap().forEach { (initial, list) ->
            sections.add(CityDataSection(initial))
            list.forEach { sections.add(CityDataSection(it)) }
        }
        val adapter = CitySectionAdapter(sections)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Positions index the same list that the adapter shows, so a tap on a header is
                // skipped rather than posted.
                val section = sections[position]
                if (!section.isHeader) {
                    // Without the is_start extra, the city counts as the start.
                    EventBus.getDefault().post(CityEvent(section.t, intent.getBooleanExtra("is_start", true)))
                    finish()
                }
            }
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
    }
}
