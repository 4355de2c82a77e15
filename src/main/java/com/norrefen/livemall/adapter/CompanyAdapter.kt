/*
 * Shows each express company as a single text row with its name; selectedCompany is kept on the
 * adapter for callers, and binding does not touch it.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.ExpressCompany

class CompanyAdapter : BaseQuickAdapter<ExpressCompany, BaseViewHolder>(R.layout.item_tv2) {
	var selectedCompany: ExpressCompany? = null

	override fun convert(holder: BaseViewHolder, item: ExpressCompany) {
		holder.getView<TextView>(R.id.tv).text = item.name
	}
}
