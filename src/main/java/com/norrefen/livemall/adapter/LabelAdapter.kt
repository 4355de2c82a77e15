/*
 * Shows each Category's name and marks its TextView selected only when its adapter position equals
 * lastChecked; the Category is kept as the view's tag for click handlers.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Category

class LabelAdapter: BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_label) {

    /**
     * The setter only stores the value; rows show the new selection only after they are rebound.
     */
    var lastChecked: Int = 0
        set(value) {
            field = value
        }

    override fun convert(holder: BaseViewHolder, item: Category) {
        holder.getView<TextView>(R.id.tv).apply {
            isSelected = holder.adapterPosition==lastChecked
            text = item.name
            tag = item
        }
    }
}
