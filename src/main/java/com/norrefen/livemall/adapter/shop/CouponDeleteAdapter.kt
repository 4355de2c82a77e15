/*
 * Binds each Coupon to an item_swipe row, filling six text views from its name, type, remaining
 * stock, usage window, value and minimum spend. The list calls convert for each row it shows, and
 * each if/else writes its view in both branches, so a reused row never keeps another coupon's
 * text.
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
class CouponDeleteAdapter : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_swipe, null) {
    override fun convert(holder: BaseViewHolder, item: Coupon) {
        holder.getView<TextView>(R.id.tv_icm_01).text = item?.couponName
        if (item?.couponType == 0){
            holder.getView<TextView>(R.id.tv_icm_02).text = "满减券"
        }else{
            holder.getView<TextView>(R.id.tv_icm_02).text = "无门槛"
        }
        // Remaining stock is totalLimitNum minus receivedNum, so 100 and 30 give "剩余70张". Either
        // count being null throws.
        holder.getView<TextView>(R.id.tv_icm_03).text = "剩余"+(item?.totalLimitNum!!.minus(item.receivedNum!!)).toString()+"张"
        // Both times must be non-null and at least 11 characters long. From "yyyy-MM-dd HH:mm:ss"
        // the code keeps the date and the space after it, and turns the dashes into dots.
        holder.getView<TextView>(R.id.tv_icm_04).text = item?.useStartTime!!.substring(0,11).replace("-",".")+"—"+item?.useEndTime!!.substring(0,11).replace("-",".")
       holder.getView<TextView>(R.id.tv_icm_05).text = item!!.couponValue.toString()
        if (item?.minAmount == 0){
            holder.getView<TextView>(R.id.tv_icm_06).text = "无门槛"
        }else{
            holder.getView<TextView>(R.id.tv_icm_06).text = "满"+item?.minAmount+"元可用"
        }
    }

}
