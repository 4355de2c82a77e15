/*
 * Binds group-buy orders still awaiting a draw to rows showing thumbnail, store, name, optional
 * material, quantity, price and an auto-refund notice.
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

class JointCompletingAdapter :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_joint_completing) {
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
        holder.getView<TextView>(R.id.view).text = "x${item.goodnum}"
        holder.getView<TextView>(R.id.price).text = "￥${item.goodprice}"
        // The hour count is the first sharedict entry's value, so 24 gives 24小时后…; a null or empty
        // sharedict leaves the notice without a number.
        holder.getView<TextView>(R.id.time_).text = "${item.sharedict?.firstOrNull()?.value ?: ""}" + "小时后商家未发布抽签将自动退款"
    }
}
