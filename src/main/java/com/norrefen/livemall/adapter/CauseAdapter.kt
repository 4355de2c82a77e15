/*
 * Shows a plain list of strings, putting each one into the tv view of an item_tv2 row.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class CauseAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tv2) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv).text = item
    }
}
