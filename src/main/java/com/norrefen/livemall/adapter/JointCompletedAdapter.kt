/*
 * Binds finished group-buy orders to rows showing a thumbnail, store, product name, an optional
 * material line, the drawn lot number and the price.
 */
package com.norrefen.livemall.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Order

class JointCompletedAdapter :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_joint_completed) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: Order) {
        Glide.with(context).load(item.thumb).placeholder(R.mipmap.ic_image_placeholder)
            .centerCrop().into(holder.getView<ImageView>(R.id.image))
        holder.getView<TextView>(R.id.shop_name).text = item.store_name
        holder.getView<TextView>(R.id.title).text = item.goodname
        holder.getView<TextView>(R.id.property).run {
            // Only a null material hides the line; an empty string keeps it visible but blank.
            visibility = if (item.material == null) View.GONE else View.VISIBLE
            text = item.material
        }
        // The lot number gets a suffix, so lot_no 7 is shown as 7号签.
        holder.getView<TextView>(R.id.view).text = "${item.lot_no}号签"
        holder.getView<TextView>(R.id.price).text = "￥${item.goodprice}"
    }

}
