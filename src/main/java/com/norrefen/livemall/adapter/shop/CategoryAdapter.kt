/*
 * Lets one list drill down a level: showChildren swaps in a parent's children, and showParent
 * restores the top-level list kept in origin.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Category

class CategoryAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_category) {

    /**
     * Filled from data only on the first showChildren call, and never refreshed after that.
     */
    private val origin = arrayListOf<Category>()

    override fun convert(holder: BaseViewHolder, item: Category) {
        val tv = holder.getView<TextView>(R.id.tv)
        tv.text = item.name
    }

    fun showChildren(position: Int) {
        if (origin.isEmpty()) {
            origin.addAll(data)
        }
        // position indexes origin, not the visible rows, so after drilling in, showChildren(0)
        // still opens the first parent's children.
        setList(origin[position].children)
    }

    fun showParent() {
        setList(origin)
    }

}
