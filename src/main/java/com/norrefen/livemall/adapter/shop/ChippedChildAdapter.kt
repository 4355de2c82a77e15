/*
 * Lists lot rows with lot number, user name, status and order status, highlighting the order
 * status by its selected state.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.ChippedChild

class ChippedChildAdapter : BaseQuickAdapter<ChippedChild, BaseViewHolder>(R.layout.item_lot) {
    override fun convert(holder: BaseViewHolder, item: ChippedChild) {
        holder.getView<TextView>(R.id.lotno).text = item.lotsno
        holder.getView<TextView>(R.id.name).text = item.username
        holder.getView<TextView>(R.id.status).text = item.status
        val rb = holder.getView<TextView>(R.id.state)
        rb.text = item.orderstatus
        // True for any value other than "待发货", null included, so only that one status draws
        // unselected.
        rb.isSelected = item.orderstatus != "待发货"
    }

}
