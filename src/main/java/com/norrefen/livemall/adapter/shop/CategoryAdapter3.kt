/*
 * Binds each Category to an item_tv4 row showing only its name, with no selection state.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Category

class CategoryAdapter3 : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_tv4) {
    override fun convert(holder: BaseViewHolder, item: Category) {
        holder.getView<TextView>(R.id.tv).text = item.name
    }

}
