/*
 * Binds each Goods to an item_event row, showing the name, the price and a struck-through original
 * price, then starts a Glide load of the goods image with a placeholder and centre crop.
 */
package com.norrefen.livemall.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Goods

class EventGoodsAdapter() : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_event){
    override fun convert(holder: BaseViewHolder, item: Goods) {
        var title = holder.getView<TextView>(R.id.tv_1_1)
        title.text = item.name
        var price = holder.getView<TextView>(R.id.tv_1_2)
        price.text = "¥" + item.goodprice
        var marketprice = holder.getView<TextView>(R.id.tv_1_3)
        marketprice.text = "原价¥" + item.marketprice
        // Adds strike-through to the paint's existing flag set.
        marketprice.paintFlags = marketprice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        var img = holder.getView<ImageView>(R.id.iv_1)

        // Glide clears any earlier request on this ImageView, so a recycled row does not later
        // show the previous item's image.
        Glide.with(context)
            .load(item.goodimg)
            .placeholder(R.mipmap.ic_good_default)
            .centerCrop()
            .into(img)
    }
}
