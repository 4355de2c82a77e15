/*
 * Binds a favourite video row with its cover image, title, HTML description, creation time and
 * view count.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class FavVideoAdapter : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_fav_video) {
	override fun convert(holder: BaseViewHolder, item: Good) {
		// Only the row at adapter position 1 shows the head section, and every other row hides it.
		holder.getView<View>(R.id.head).visibility = if (holder.adapterPosition == 1) View.VISIBLE else View.GONE
		holder.getView<ImageView>(R.id.cover).let {
			Glide.with(context)
				.load(item.img)
				.placeholder(R.mipmap.ic_banner_placeholder)
				.centerCrop()
				.into(it)
		}
		holder.getView<TextView>(R.id.title).text = item.name
		// A null description is shown as empty text; the image getter loads images from the HTML
		// into this same text view.
		holder.getView<HtmlTextView>(R.id.content).setHtml(
			item.content ?: "",
			HtmlHttpImageGetter(holder.getView(R.id.content))
		)
		// The author is cleared on each bind, so a recycled row never shows old text.
		holder.getView<TextView>(R.id.author).text = ""
		holder.getView<TextView>(R.id.time).text = item.createtime
		// playnum is placed before a fixed "people watching" suffix.
		holder.getView<TextView>(R.id.popular).text = "${item.playnum}人观看"
	}
}
