/*
 * Binds each coupon row to a validity range, a value, a minimum-spend label, a platform or store
 * badge, a status stamp and an active or grayed color scheme. The seller id chooses between
 * platform text and store text. couponStatus drives both the stamp and the colors, and only status
 * 0 gets the red active styling.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Coupon

class CouponNewAdapter : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon_new1) {

    override fun convert(holder: BaseViewHolder, item: Coupon) {
        // Both times keep their first 11 characters with each hyphen turned into a dot; the !! and
        // substring throw if either time is null or shorter than 11 characters.
        holder.getView<TextView>(R.id.tv_icn_03).text =
            item.useStartTime!!.substring(0, 11).replace(
                "-",
                "."
            ) + "—" + item.useEndTime!!.substring(0, 11).replace("-", ".") + "可用"
        holder.getView<TextView>(R.id.tv_icn_05).text =
            item.couponValue.toString()


        // A zero minimum amount gets the no-threshold label; any other amount is inserted into the
        // spend-over label.
        if (item.minAmount == 0) {
            holder.getView<TextView>(R.id.tv_icn_06).text = "无门槛"
        } else {
            holder.getView<TextView>(R.id.tv_icn_06).text =
                "满" + item.minAmount + "元可用"
        }


        // Seller id 0 marks a platform-wide coupon with fixed titles and the platform badge
        // background; any other id uses the store name in both text views.
        if (item.seller_id == 0L) {
            holder.getView<TextView>(R.id.tv_icn_01).text = "新人领券优惠券"
            holder.getView<TextView>(R.id.tv_icn_04).text = "全平台通用"
            holder.getView<TextView>(R.id.tv_icn_02).text = "平台券"
            holder.getView<TextView>(R.id.tv_icn_02)
                .setBackground(context.getDrawable(R.drawable.ic_item_bg_coupon_pt))
        } else {
            holder.getView<TextView>(R.id.tv_icn_01).text = item.storeName
            holder.getView<TextView>(R.id.tv_icn_04).text = "限" + item.storeName + "使用"
            holder.getView<TextView>(R.id.tv_icn_02).text = "店铺券"
            holder.getView<TextView>(R.id.tv_icn_02)
                .setBackground(context.getDrawable(R.drawable.ic_item_bg_coupon_dp))
        }




        // Status 0 hides the stamp, and statuses 1 and 2 show it with two different stamp images.
        if (item.couponStatus == 0) {
            holder.getView<ImageView>(R.id.iv_coupon_ygq).setVisibility(View.GONE)
        } else if (item.couponStatus == 1) {
            holder.getView<ImageView>(R.id.iv_coupon_ygq).setVisibility(View.VISIBLE)
            holder.getView<ImageView>(R.id.iv_coupon_ygq)
                .setImageResource(R.mipmap.icon_coupon_ysy)
        } else if (item.couponStatus == 2) {
            holder.getView<ImageView>(R.id.iv_coupon_ygq).setVisibility(View.VISIBLE)
            holder.getView<ImageView>(R.id.iv_coupon_ygq)
                .setImageResource(R.mipmap.icon_coupon_ygq)
        }




        // Only status 0 gets the normal background and red text; every other status, including
        // values the stamp block does not handle, gets the gray background and the secondary text
        // color.
        if (item.couponStatus == 0) {
            holder.getView<LinearLayout>(R.id.ll_parent)
                .setBackground(context.getDrawable(R.mipmap.bg_item_coupon))
            holder.getView<TextView>(R.id.tv_icn_07)
                .setBackground(context.getDrawable(R.drawable.ic_red_button3))
            holder.getView<TextView>(R.id.tv_icn_06)
                .setTextColor(ContextCompat.getColor(context, R.color.red_normal))
            holder.getView<TextView>(R.id.tv_icn_09)
                .setTextColor(ContextCompat.getColor(context, R.color.red_normal))
            holder.getView<TextView>(R.id.tv_icn_05)
                .setTextColor(ContextCompat.getColor(context, R.color.red_normal))

        } else {
            holder.getView<LinearLayout>(R.id.ll_parent)
                .setBackground(context.getDrawable(R.mipmap.bg_item_coupon_gray))
            holder.getView<TextView>(R.id.tv_icn_07)
                .setBackground(context.getDrawable(R.drawable.ic_grey_button4))

            holder.getView<TextView>(R.id.tv_icn_06)
                .setTextColor(ContextCompat.getColor(context, R.color.secondaryText))
            holder.getView<TextView>(R.id.tv_icn_09)
                .setTextColor(ContextCompat.getColor(context, R.color.secondaryText))
            holder.getView<TextView>(R.id.tv_icn_05)
                .setTextColor(ContextCompat.getColor(context, R.color.secondaryText))


        }


    }

}
