/*
 * Shows categories with a state indicator selected on the row at lastSelected. Whenever a new list
 * is set, the selection is found again by matching currentId.
 */
package com.norrefen.livemall.adapter.shop

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Category

class CategoryAdapter4 : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_warehouse) {

    var lastSelected = -1
    /**
     * The id to preselect on the next setList; -1 matches only a Category whose id is -1.
     */
    var currentId = -1
    override fun convert(holder: BaseViewHolder, item: Category) {
        val tv: TextView = holder.getView(R.id.name)
        tv.setTextColor(Color.BLACK)
        tv.text = item.name
        holder.getView<ImageView>(R.id.state).isSelected = holder.adapterPosition == lastSelected
    }

    override fun setList(list: Collection<Category>?) {
        super.setList(list)
        // Runs after the base list is replaced. With duplicate ids the last match wins, and with
        // no match lastSelected keeps its previous index.
        data.forEachIndexed { index, category ->
            if (category.id == currentId) {
                lastSelected = index
                notifyItemChanged(index)
            }
        }
    }

    fun getSelectedCategory(): Category? {
        // Returns null when lastSelected is -1 or past the end of the current list.
        return try {
            data[lastSelected]
        } catch (e: Exception) {
            null
        }
    }
}
