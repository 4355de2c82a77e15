/*
 * Renders a coupon picker in which a null entry becomes an add tile, and each Coupon shows its
 * discount and minimum spend, highlighted when it sits at selectedPosition.
 */
package com.norrefen.livemall.adapter.shop

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Coupon

class CouponAdapter : BaseQuickAdapter<Coupon?, BaseViewHolder>(R.layout.item_coupon2) {

    var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: Coupon?) {
        // Background and both icon visibilities are set in each branch because a recycled holder
        // may last have shown the other kind of row.
        if (item == null) {
            holder.itemView.background = context.getDrawable(R.mipmap.dyx230)
            holder.getView<View>(R.id.icon).visibility = View.GONE
            holder.getView<View>(R.id.add).visibility = View.VISIBLE
        } else {
            holder.itemView.background = context.getDrawable(R.drawable.ic_coupon)
            holder.itemView.isSelected = holder.adapterPosition == selectedPosition
            holder.getView<View>(R.id.icon).visibility = View.VISIBLE
            holder.getView<View>(R.id.add).visibility = View.GONE
            // 优惠券
            val tv = holder.getView<TextView>(R.id.tv1)
            val pos = item.rate.indexOf(".")
            // Keeps only the text before the first dot, so a rate of "8.5" becomes "8折".
            val s = item.rate.substring(0, pos) + "折"
            val ss = SpannableString(s)
            // Enlarges every character except the trailing "折"; for "8折", only "8" is drawn at 1.5
            // times size.
            ss.setSpan(RelativeSizeSpan(1.5f), 0, ss.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tv.text = ss
            holder.getView<TextView>(R.id.tv2).text = "满${item.useprice}元使用"
        }
    }

}
