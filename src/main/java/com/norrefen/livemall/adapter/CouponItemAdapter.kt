/*
 * Fills one voucher card with its amount, condition text, a fixed type label and its validity
 * period.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Voucher

class CouponItemAdapter : BaseQuickAdapter<Voucher, BaseViewHolder>(R.layout.item_coupon) {
	override fun convert(holder: BaseViewHolder, item: Voucher): Unit = holder.run {
		// The price is shown after a yuan sign as it comes, with no formatting.
		getView<TextView>(R.id.worth).text = "￥${item.price}"
		getView<TextView>(R.id.condition).text = item.comment
		getView<TextView>(R.id.type).text = "店铺优惠券"
		// Start and end are joined with a hyphen in the order given.
		getView<TextView>(R.id.time).text = "${item.starttime}-${item.endtime}"
	}
}
