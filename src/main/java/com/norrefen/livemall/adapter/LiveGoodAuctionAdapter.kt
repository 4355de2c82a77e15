/*
 * Binds a Good in one of two modes chosen by type: 0 shows the step price, start price, update
 * control and a bid button label, while any other value hides the step and update views and shows
 * nowprice with a buy label.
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

/**
 * type is mutable and read in convert, so changing it only affects rows that are rebound
 * afterwards.
 */
class LiveGoodAuctionAdapter(
    var type:Int)
    : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_live_good_auction) {

    override fun convert(holder: BaseViewHolder, item: Good) {
        Glide.with(context)
            .load(item.img)
            .placeholder(R.mipmap.ic_image_placeholder)
            .centerCrop()
            .into(holder.getView<ImageView>(R.id.image))
        holder.getView<TextView>(R.id.title).text=item.name
        holder.getView<View>(R.id.goodstep)
            .visibility = if (type==0) View.VISIBLE else View.GONE
        holder.getView<TextView>(R.id.goodstep)
            .text="加价幅度￥${item.stepprice}"
        holder.getView<TextView>(R.id.price)
            .text="￥${
                    when(type) {
                        0->item.startprice
                        else->item.nowprice
                    }
            }"
        holder.getView<View>(R.id.goodupdate).visibility = if (type==0) View.VISIBLE else View.GONE
        holder.getView<Button>(R.id.submit).text=when(type) {
            0->"出个价"
            else->"购买"
        }
        // Copies id into goodid each bind, so goodid is set only on items that have been
        // displayed.
        item.goodid=item.id
    }
}
