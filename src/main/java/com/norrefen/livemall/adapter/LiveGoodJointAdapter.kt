/*
 * Binds each Good as a card with its image (img, else thumb), goodname, a progress bar of isbuynum
 * out of chipped_num, a notice line built from the first sharedict value, and chipped_price. type
 * takes one of the companion constants and only decides whether the submit button (LIST, BUYING)
 * or the drawing view (COMPLETING) is visible.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good

class LiveGoodJointAdapter(var type:Int = 0) :
    BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_live_good_joint) {
    companion object {
        const val LIST = 0
        const val BUYING = 1
        const val COMPLETING = 2
    }

    override fun convert(holder: BaseViewHolder, item: Good) {
        Glide.with(context)
            .load(item.img?:item.thumb)
            .placeholder(R.mipmap.ic_image_placeholder)
            .centerCrop()
            .into(holder.getView<ImageView>(R.id.image))
        holder.getView<TextView>(R.id.title).text = item.goodname
        holder.getView<ProgressBar>(R.id.proBar).apply {
            // max is set before progress so the new progress is not clamped to the old maximum.
            max = item.chipped_num
            progress = item.isbuynum
            // Reads the values back from the bar, so 3 of 10 shows "3/10份", and a count above the
            // maximum shows clamped.
            holder.getView<TextView>(R.id.papersValue).text = "$progress/$max"+"份"
        }
        // A null or empty sharedict leaves the number blank before the fixed suffix.
        holder.getView<TextView>(R.id.deadline).text =
            "${item.sharedict?.firstOrNull()?.value ?: ""}"+"小时后商家未发布抽签将自动退款"
        holder.getView<TextView>(R.id.price).text = "￥"+item.chipped_price
        // Exactly one of submit and drawing is visible for any type.
        holder.getView<View>(R.id.submit).visibility = if (type!= COMPLETING) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.drawing).visibility = if (type== COMPLETING) View.VISIBLE else View.GONE
    }
}
