/*
 * Draws a parcel tracking timeline with one row per tracking event. Each row first gets default
 * styling, and then its position picks changes: the first row hides its upper line and shows a
 * status label and icon chosen from express.state. The last row hides its lower line and is
 * labelled "已发货". The shared express object must be set before binding, because the first row
 * reads it.
 */
package com.norrefen.livemall.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Express

/**
 * express is read only by the first row, to pick its status text and icon.
 */
class ExpressAdapter(var express: Express) : BaseQuickAdapter<Express.Data, BaseViewHolder>(R.layout.item_express) {
	override fun convert(holder: BaseViewHolder, item: Express.Data) {
		// Each space in ftime becomes a line break, so a date and a time sit on two lines.
		holder.getView<TextView>(R.id.time).text = item.ftime.replace(" ", "\n")
		holder.getView<TextView>(R.id.spare).text = item.context
		holder.getView<TextView>(R.id.spare).setTextColor(ContextCompat.getColor(context, R.color.express))
		// Holders are reused, so every view is reset to its default here before the
		// position-specific changes below.
		holder.getView<View>(R.id.top).visibility = View.VISIBLE
		holder.getView<View>(R.id.bottom).visibility = View.VISIBLE
		holder.getView<ImageView>(R.id.icon).visibility = View.INVISIBLE
		holder.getView<TextView>(R.id.state).visibility = View.GONE
		// With only one row, position 0 matches first, so that row gets the head styling and its
		// lower line is hidden only when state is 1.
		when (holder.adapterPosition) {
			0 -> {
				//第一个位置, 没有上竖线(设置成隐藏)
				holder.getView<View>(R.id.top).visibility = View.GONE
				//字体是黑色的
				holder.getView<TextView>(R.id.spare).setTextColor(Color.BLACK)
				holder.getView<TextView>(R.id.state).setTextColor(Color.BLACK)
				holder.getView<TextView>(R.id.state).visibility = View.VISIBLE
				holder.getView<ImageView>(R.id.icon).visibility = View.VISIBLE
				// Only states 0, 1, 3 and 5 have a label and icon; any other value hides both.
				when (express.state) {
					0 -> {
						holder.getView<TextView>(R.id.state).text = "运输中"
						holder.getView<ImageView>(R.id.icon).setImageResource(R.mipmap.dyx16)
					}
					// This state also hides the lower line in the first row.
					1 -> {
						holder.getView<View>(R.id.bottom).visibility = View.INVISIBLE
						holder.getView<TextView>(R.id.state).text = "已发货"
						holder.getView<ImageView>(R.id.icon).setImageResource(R.mipmap.dyx18)
					}
					3 -> {
						holder.getView<TextView>(R.id.state).text = "已签收"
						holder.getView<ImageView>(R.id.icon).setImageResource(R.mipmap.dyx14)
					}
					5 -> {
						holder.getView<TextView>(R.id.state).text = "派送中"
						holder.getView<ImageView>(R.id.icon).setImageResource(R.mipmap.dyx15)
					}
					else -> {
						holder.getView<TextView>(R.id.state).visibility = View.INVISIBLE
						holder.getView<ImageView>(R.id.icon).visibility = View.GONE
					}
				}
			}
			// The last row is always labelled "已发货", whatever express.state is.
			data.size - 1 -> {
				//如果是最后一个节点，就没有下面的竖线(也是设置成隐藏)
				holder.getView<View>(R.id.bottom).visibility = View.INVISIBLE
				holder.getView<TextView>(R.id.state).visibility = View.VISIBLE
				holder.getView<TextView>(R.id.state).text = "已发货"
				holder.getView<ImageView>(R.id.icon).visibility = View.VISIBLE
				holder.getView<ImageView>(R.id.icon).setImageResource(R.mipmap.dyx18)
			}
		}
	}
}
