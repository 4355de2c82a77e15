/*
 * Fills an item_coupon_person row for each Coupon as the list binds it. The type label comes from
 * couponType, the validity text from sellerId and the spend rule from minAmount.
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
class CouponPersonAdapter : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon_person, null) {
    override fun convert(holder: BaseViewHolder, item: Coupon) {
        holder.getView<TextView>(R.id.tv_cg_01).text = item?.couponName
        if (item?.couponType == 0){
            holder.getView<TextView>(R.id.tv_cg_02).text = "满减券"
        }else{
            holder.getView<TextView>(R.id.tv_cg_02).text = "无门槛"
        }
        holder.getView<TextView>(R.id.tv_cg_03).text = item?.couponName
        // A sellerId of 0 marks a platform coupon, which shows only its sendEndTime deadline. Any
        // other id shows the useStartTime—useEndTime range. Each time used must be non-null and at
        // least 11 characters long.
        if (item?.sellerId == 0L){
            //平台券
            holder.getView<TextView>(R.id.tv_cg_04).text = item?.sendEndTime!!.substring(0,11).replace("-",".")+"前可用"
        }else{
            holder.getView<TextView>(R.id.tv_cg_04).text = item?.useStartTime!!.substring(0,11).replace("-",".")+"—"+item?.useEndTime!!.substring(0,11).replace("-",".")+"可用"
        }
        holder.getView<TextView>(R.id.tv_cg_01).text = item!!.couponValue.toString()
        // A minAmount of 0 reads "无门槛". Any other value, such as 50, reads "满50元可用".
        if (item?.minAmount == 0){
            holder.getView<TextView>(R.id.tv_cg_02).text = "无门槛"
        }else{
            holder.getView<TextView>(R.id.tv_cg_02).text = "满"+item?.minAmount+"元可用"
        }
    }
}
