/*
 * Binds each Coupon to an item_coupon_goods_get row that has a receive button. The validity text
 * comes from sellerId and the spend label from minAmount. The row is also tagged "平台券" or "店铺券",
 * and the receive button is styled from isSlow. Each branch sets both text and background, so a
 * reused row never keeps another coupon's state.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Coupon

/// <summary>
///      优惠券 列表适配器
///  </summary>
class CouponShopAdapter : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon_goods_get, null) {
    override fun convert(holder: BaseViewHolder, item: Coupon) {
        if (item?.couponType == 0){
            holder.getView<TextView>(R.id.tv_cg_02).text = "满减券"
        }else{
            holder.getView<TextView>(R.id.tv_cg_02).text = "无门槛"
        }
        holder.getView<TextView>(R.id.tv_cg_03).text = item?.couponName
        // A sellerId of 0 is a platform coupon: only its sendEndTime date is shown, cut to the
        // first 11 characters with dashes turned to dots. Other coupons show their use range and
        // the "店铺券" tag.
        if (item?.sellerId == 0L){
            //平台券
            holder.getView<TextView>(R.id.tv_cg_04).text = item?.sendEndTime!!.substring(0,11).replace("-",".")+"前可用"
            holder.getView<TextView>(R.id.tv_cg_06).text = "平台券"
        }else{
            holder.getView<TextView>(R.id.tv_cg_04).text = item?.useStartTime!!.substring(0,11).replace("-",".")+"—"+item?.useEndTime!!.substring(0,11).replace("-",".")+"可用"
            holder.getView<TextView>(R.id.tv_cg_06).text = "店铺券"
        }
        holder.getView<TextView>(R.id.tv_cg_01).text = item!!.couponValue.toString()
        if (item?.minAmount == 0){
            holder.getView<TextView>(R.id.tv_cg_02).text = "无门槛"
        }else{
            holder.getView<TextView>(R.id.tv_cg_02).text = "满"+item?.minAmount+"元可用"
        }
        // An isSlow of 1 means the coupon has not been received yet. Any other value, null
        // included, shows the received label and background.
        if (item?.isSlow == 1){
            //未领取
                //设置为立即领取按钮
                holder.getView<TextView>(R.id.tv_cg_receive).text = "立即领取"
                // The drawable is loaded through the adapter's context each time a row is bound.
                holder.getView<TextView>(R.id.tv_cg_receive).background = context.getDrawable(R.drawable.ic_red_button3)
        }else{
            //设置已领取
            holder.getView<TextView>(R.id.tv_cg_receive).text = "已领取"
            holder.getView<TextView>(R.id.tv_cg_receive).background = context.getDrawable(R.drawable.ic_item_bg_coupon_ylq)
        }

    }
}
