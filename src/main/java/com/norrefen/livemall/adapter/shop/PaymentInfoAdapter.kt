/*
 * Shows a list of PaymentInfo records, one item_paymentinfo row each, copying description, time
 * and price straight into three text views with no formatting.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.PaymentInfo

/// <summary>
///      支付信息 列表适配器
///  </summary>
class PaymentInfoAdapter : BaseQuickAdapter<PaymentInfo, BaseViewHolder>(R.layout.item_paymentinfo, null) {
    override fun convert(holder: BaseViewHolder, item: PaymentInfo) {
        holder.getView<TextView>(R.id.tv_item_payment_desc).text = item.description
        holder.getView<TextView>(R.id.tv_item_payment_time).text = item.time
        // Price is assigned as it comes, so any sign or currency mark must already be part of the
        // value.
        holder.getView<TextView>(R.id.tv_item_payment_money).text = item.price
    }
}
