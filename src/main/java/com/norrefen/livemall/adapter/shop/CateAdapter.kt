/*
 * Shows categories as single-choice labels, selecting the row whose adapter position equals
 * lastChecked and storing each Category in its TextView's tag.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Category

class CateAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_label) {

    /**
     * Starts at 0, so the first row is selected at first; assigning it redraws nothing, so the
     * adapter must be notified after a change.
     */
    var lastChecked: Int = 0

    override fun convert(holder: BaseViewHolder, item: Category) {
        val tv = holder.getView<TextView>(R.id.tv)
        tv.isSelected = holder.adapterPosition == lastChecked
        tv.text = item.name
        tv.tag = item
    }

}
