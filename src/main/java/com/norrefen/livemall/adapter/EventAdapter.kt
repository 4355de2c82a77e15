/*
 * Binds each Goods to an item_goods_new row: Glide loads the goods image with a placeholder and
 * centre crop, and text views show the name, the price and a struck-through market price, each
 * price prefixed with a currency sign.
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

class EventAdapter() : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_goods_new) {
    override fun convert(holder: BaseViewHolder, item: Goods) {

        val image = holder.getView<ImageView>(R.id.image)
        Glide.with(context)
            .load(item.goodimg)
            .placeholder(R.mipmap.ic_good_default)
            .centerCrop()
            .into(image)
holder.getView<TextView>(R.id.title).text=item.name
        holder.getView<TextView>(R.id.price).text="¥"+item.goodprice

        // The label text is replaced on every bind, while the strike-through set below stays on
        // the paint; OR-ing the same flag again leaves the flags unchanged.
        holder.getView<TextView>(R.id.oprice).text="市场估价¥"+ item.marketprice

        // Adds strike-through to the paint's existing flag set, keeping the other flags.
        holder.getView<TextView>(R.id.oprice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }

    }
}
