/*
 * Shows a title above a three-column grid of check boxes, one per filter option. It keeps the
 * checked option ids in an insertion-ordered set, which each box's listener updates.
 */
package com.velmedex.ticket.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velmedex.ticket.domain.TicketBean

/**
 * A titled grid of multi-select options, one check box each. The selection is kept by option id, so it
 * may be set before or after the options.
 */
class MyGridView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val grid = GridLayout(context).apply { columnCount = 3 }
    private val selIds = linkedSetOf<String>()

    init {
        orientation = VERTICAL
        addView(title)
        addView(grid)
    }

    fun setData(name: String?, pros: List<TicketBean.FilterBeanX.FilterBean.ProsBean>) {
        title.text = name
        grid.removeAllViews()
        pros.forEach { p ->
            grid.addView(CheckBox(context).apply {
                text = p.name
                tag = p.id
                // Boxes start checked from selIds, so a selection set before setData still shows.
                isChecked = p.id in selIds
                setOnCheckedChangeListener { _, checked -> if (checked) selIds.add(p.id) else selIds.remove(p.id) }
            })
        }
    }

    /**
     * A copy, in the order the ids were first added.
     */
    fun getSelList(): List<String> = selIds.toList()

    fun setSelList(ids: List<String>) {
        selIds.clear()
        selIds.addAll(ids)
        // Setting isChecked fires each box's listener, which adds or removes the same id again, so
        // selIds ends equal to ids.
        for (i in 0 until grid.childCount) {
            (grid.getChildAt(i) as CheckBox).let { it.isChecked = it.tag as String in ids }
        }
    }

    fun reset() = setSelList(emptyList())
}
