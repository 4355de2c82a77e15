/*
 * Provider for goods rows in the multi-type adapters. It binds only Good items and skips anything
 * else. Because goods arrive with different field sets, it takes the first non-null of the
 * alternative fields for id, image, name and price. It uses the list's RecyclerView tag to choose
 * between a "from" price suffix and a bid count, and rebuilds the row's tag chips from flag
 * fields.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.widget.TagText

class GoodProvider(override val itemViewType: Int, override val layoutId: Int) : BaseItemProvider<Any>() {
	override fun convert(helper: BaseViewHolder, item: Any) {
		if (item !is Good) return
		// A missing goodid is filled from id on the item itself, so later code that reads goodid
		// gets a usable value.
		if (item.goodid == 0L) item.goodid = item.id
		Glide.with(context).load(item.goodimg ?: item.img)
			.placeholder(R.mipmap.ic_good_default)
			.centerCrop()
			.into(helper.getView<ImageView>(R.id.image))
		helper.getView<TextView>(R.id.title).text = item.name ?: item.goodname
		// The price falls back from goodprice to price to productprice, and then to a fixed number
		// if all three are null.
		helper.getView<TextView>(R.id.price).text = "￥" + (item.goodprice ?: item.price ?: item.productprice ?: 99999999)
		// 列表标记为 0 时显示"起"，否则显示出价次数
		(getAdapter()?.recyclerView?.tag as? Int).let { tag ->
			helper.getView<TextView>(R.id.times).text = if (tag == 0) "起" else "出价次数:${item.bidsnum ?: 0}"
		}
		helper.getView<FlowLayout>(R.id.tags).run {
			// The row may be recycled, so old chips are cleared before the flags add new ones.
			removeAllViews()
			if (item.refund == 1) addView(TagText.getGoodTag(this@GoodProvider.context, "包退"))
			if (item.isdirect == 1) addView(TagText.getGoodTag(this@GoodProvider.context, "直营店"))
			if (item.isoem == 1) addView(TagText.getGoodTag(this@GoodProvider.context, "代工工作室"))
			if (item.postage == 1) addView(TagText.getGoodTag(this@GoodProvider.context, "包邮"))
			if (item.isquality == 1) addView(TagText.getGoodTag(this@GoodProvider.context, "优选好店"))
			if (item.isauction == 1) addView(TagText.getGoodTag(this@GoodProvider.context, "滴雨轩拍卖行"))
			// With no chips, INVISIBLE keeps the row's height the same as rows that do have chips.
			visibility = if (childCount > 0) View.VISIBLE else View.INVISIBLE
		}
	}
}
