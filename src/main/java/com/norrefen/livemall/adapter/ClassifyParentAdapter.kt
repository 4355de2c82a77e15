/*
 * Lists parent categories, where the row at selectedPosition gets a visible indicator and bold red
 * text and every other row gets plain black text.
 */
package com.norrefen.livemall.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Category

class ClassifyParentAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_vtv) {
    /**
     * Changing this alone redraws nothing; rows restyle only when they are rebound, e.g. after a
     * notify call.
     */
    var selectedPosition = 0
    override fun convert(holder: BaseViewHolder, item: Category) {
        val tv = holder.getView<TextView>(R.id.tv)
        val stick = holder.getView<View>(R.id.indicator)
        if (holder.adapterPosition == selectedPosition) {
            stick.visibility = View.VISIBLE
            tv.typeface = Typeface.DEFAULT_BOLD
            tv.setTextColor(Color.RED)
        } else {
            // INVISIBLE keeps the indicator's space, so the text doesn't shift between the two
            // states.
            stick.visibility = View.INVISIBLE
            tv.typeface = Typeface.DEFAULT
            tv.setTextColor(Color.BLACK)
        }
        tv.text = item.name
    }
}
