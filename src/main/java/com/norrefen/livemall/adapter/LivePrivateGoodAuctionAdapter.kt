/*
 * Binds each Good to an item_live_good_auction row with image, name and price. On every bind it
 * hides the step and update views and gives the action button a fixed label.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good

class LivePrivateGoodAuctionAdapter(var type: Int) : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_live_good_auction) {

    override fun convert(holder: BaseViewHolder, item: Good) {
        Glide.with(context).load(item.img).placeholder(R.mipmap.ic_image_placeholder).centerCrop().into(holder.getView<ImageView>(R.id.goodimg))
        holder.getView<TextView>(R.id.goodname).text = item.name

        holder.getView<View>(R.id.goodstep).visibility = View.GONE
        holder.getView<View>(R.id.goodupdate).visibility = View.GONE
        holder.getView<Button>(R.id.goodtog).text = "马上抢"

        holder.getView<TextView>(R.id.goodprice).text = "¥" + item.price
        // Binding also writes the item's id into its goodid field, so a Good gets this value here
        // only once its row has been bound.
        item.goodid = item.id
    }
}
