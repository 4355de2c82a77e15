/*
 * Binds a product review row: a round avatar, nickname, finish time, a read-only star score, the
 * review text and a three-column grid of attached images.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fuzzproductions.ratingbar.RatingBar
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Comment
import com.norrefen.livemall.widget.GridItemDecoration
import org.jetbrains.anko.dip

class EvaluateAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment) {
	override fun convert(holder: BaseViewHolder, item: Comment) = holder.run {
		getView<ImageView>(R.id.avatar).let {
			Glide.with(context)
				.load(item.avatar)
				.placeholder(R.mipmap.ic_avatar_placeholder)
				.circleCrop()
				.into(it)
		}
		getView<TextView>(R.id.name).text = item.nickname
		getView<TextView>(R.id.time).text = item.finishtime
		getView<RatingBar>(R.id.score).run {
			// A missing score shows as zero stars instead of failing.
			rating = item.score?.toFloat() ?: 0f
			// Disabling the bar makes it display only, so a tap cannot change the shown score.
			isEnabled = false
		}
		getView<TextView>(R.id.comment).text = item.comment

		getView<RecyclerView>(R.id.image).run {
			layoutManager = GridLayoutManager(context, 3)
			// Recycled rows keep their old decoration; removing it first means each bind leaves
			// exactly one spacing decoration.
			if (itemDecorationCount > 0) removeItemDecorationAt(0)
			addItemDecoration(GridItemDecoration.Builder(context).size(dip(8)).build())
			adapter = ImageAdapter().apply {
				// img is one comma-separated string; blanks are dropped, so "a.jpg,,b.jpg" gives
				// two images.
				setList(item.img?.split(",")?.filter { it.isNotBlank() })
			}
		}
	}
}
