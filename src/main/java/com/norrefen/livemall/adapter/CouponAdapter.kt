/*
 * Binds each shop's voucher group: the shop name on top, and under it a nested vertical list of
 * that shop's vouchers drawn by CouponItemAdapter.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.MerchVoucher

class CouponAdapter : BaseQuickAdapter<MerchVoucher, BaseViewHolder>(R.layout.item_coupon_belong) {
	override fun convert(holder: BaseViewHolder, item: MerchVoucher) {
		holder.getView<TextView>(R.id.name).text = item.merchname
		holder.getView<RecyclerView>(R.id.coupons).run {
			layoutManager = LinearLayoutManager(context)
			val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
			divider.setDrawable(context.getDrawable(R.drawable.ic_vertical_decoration)!!)
			// Rows are recycled, so this inner list may already carry the divider from an earlier
			// bind, and adding it again would stack dividers.
			if (itemDecorationCount == 0) addItemDecoration(divider)
			// A new inner adapter is made on every bind, so the nested list always shows only this
			// shop's goodlist.
			adapter = CouponItemAdapter().apply {
				setList(item.goodlist)
			}
		}
	}
}
