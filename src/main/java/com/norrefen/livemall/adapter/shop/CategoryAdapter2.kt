/*
 * Shows nullable categories, labelling a null entry "全部", highlights the row at selectedPosition,
 * and reports that row's id as a string.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Category

class CategoryAdapter2 : BaseQuickAdapter<Category?, BaseViewHolder>(R.layout.item_category2) {

    /**
     * -1 means nothing is selected.
     */
    var selectedPosition: Int = -1

    override fun convert(holder: BaseViewHolder, item: Category?) {
        val tv = holder.getView<TextView>(R.id.tv)
        tv.text = item?.name ?: "全部"
        tv.isSelected = selectedPosition == holder.adapterPosition

    }

    fun getSelectedCategory(): String {
        var id = ""
        // A position of -1, a position past the end or a null entry there throws here, and the
        // catch turns it into an empty string.
        try {
            id = data[selectedPosition]!!.id.toString()
        } catch (e: Exception) {
        }
        return id
    }
}
