/*
 * Binds goods cards for a horizontal strip, each sized to a fraction of the screen width, with
 * image, name, price and a fixed suffix.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good

class GoodAdapter : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_good) {
	override fun convert(holder: BaseViewHolder, item: Good) {
		holder.itemView.run {
			layoutParams = layoutParams.apply {
				// The width is the screen width divided by 3.5, truncated; on a 1080 px screen
				// each card is 308 px wide, so about three and a half cards fit.
				width = (this@GoodAdapter.context.resources.displayMetrics.widthPixels / 3.5).toInt()
			}
		}
		holder.getView<ImageView>(R.id.image).let {
			Glide.with(context)
				.load(item.goodimg)
				.placeholder(R.mipmap.ic_image_placeholder)
				.centerCrop()
				.into(it)
		}
		holder.getView<TextView>(R.id.title).text = item.name
		holder.getView<TextView>(R.id.price).text = "￥${item.goodprice}"
		holder.getView<TextView>(R.id.times).run {
			// The suffix is always "起" in the secondary colour, and bid counts are never shown
			// here.
			text = "起"
			setTextColor(context.resources.getColor(R.color.secondaryText))
		}
	}
}
