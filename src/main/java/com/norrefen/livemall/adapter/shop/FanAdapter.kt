/*
 * Binds each Customer to a fan row with a circular avatar loaded through GlideEngine, a level code
 * and a nickname.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Customer
import com.norrefen.livemall.util.GlideEngine

class FanAdapter : BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_fan) {
    override fun convert(holder: BaseViewHolder, item: Customer) {
        GlideEngine.createGlideEngine().loadCircleImage(context, item.avatar, holder.getView<ImageView>(R.id.avatar))
        // A null levelcode is shown as "0".
        holder.getView<TextView>(R.id.rank).text = item.levelcode ?: "0"
        holder.getView<TextView>(R.id.nickname).text = item.nickname
    }

}
