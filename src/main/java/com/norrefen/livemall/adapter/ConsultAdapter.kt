/*
 * Shows each consultation string as a text row with a bullet in front.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class ConsultAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tv3) {
	override fun convert(holder: BaseViewHolder, item: String) = holder.getView<TextView>(R.id.tv).run {
		// Puts two spaces and a middle dot before the text, so "退货" shows as "  ·退货".
		text = "  ·$item"
	}
}
