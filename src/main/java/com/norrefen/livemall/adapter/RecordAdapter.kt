/*
 * Binds Good records into item_record rows: thumbnail, shop, name, price and creation time. A
 * status icon is chosen for the whole list by the type given to the constructor, so every row
 * shows the same icon.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good

class RecordAdapter(var type: Int) : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_record) {

    override fun convert(holder: BaseViewHolder, item: Good) {
        Glide.with(context).load(item.thumb).placeholder(R.mipmap.ic_image_placeholder).centerCrop()
            .into(holder.getView<ImageView>(R.id.thumb))
        holder.getView<TextView>(R.id.shop_name).text = item.store_name
        holder.getView<TextView>(R.id.name).text = item.goodname
        holder.getView<TextView>(R.id.price).text = "￥${item.price}"
        holder.getView<TextView>(cn.jzvd.R.id.time).text = item.createtime

        val imageView = holder.getView<ImageView>(R.id.status)

        // Type 0 and type 1 have their own icons. Any other value, including negatives, gets
        // cpjl_yzp.
        val iconId = if (type == 0) {
            R.mipmap.cpjl_bcy
        } else if (type == 1) {
            R.mipmap.cpjl_ylx
        } else {
            R.mipmap.cpjl_yzp
        }
        imageView.setImageResource(iconId)
        // Copies id into goodid on every bind, so showing a row also changes the bound Good.
        item.goodid = item.id
    }
}
