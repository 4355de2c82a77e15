/*
 * Binds each help category to a row that shows only its name in the title view.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Category

class HelpAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_help) {
    override fun convert(holder: BaseViewHolder, item: Category) {
        holder.getView<TextView>(R.id.title).text = item.name
    }
}
