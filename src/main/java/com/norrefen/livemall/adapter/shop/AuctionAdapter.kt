/*
 * Renders auction rows for one list state, chosen by the constructor's type, which sets the status
 * label and whether the shelf button shows. Avatar and store name come from the logged-in user's
 * shop in AppData, not from the Auction, so every row repeats them. Each item supplies its
 * thumbnail, title, current price and bid count.
 */
package com.norrefen.livemall.adapter.shop

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Auction
import com.norrefen.livemall.util.GlideEngine

class AuctionAdapter(var type: Int) : BaseQuickAdapter<Auction, BaseViewHolder>(R.layout.item_auction) {
    override fun convert(holder: BaseViewHolder, item: Auction) {
        val engine = GlideEngine.createGlideEngine()
        engine.loadCircleImage(context, AppData.user?.myShop?.avatar, holder.getView<ImageView>(R.id.avatar))
        GlideEngine.createGlideEngine().loadImage(context, item.thumb ?: "", holder.getView<ImageView>(R.id.iv))
        val tv = holder.getView<TextView>(R.id.name)
        tv.text = AppData.user?.myShop?.store_name
        val time = holder.getView<TextView>(R.id.state)
        // Types 0 to 3 map onto four status labels, and any other value leaves the label empty.
        time.text = when (type) {
            0 -> "竞拍中"
            1 -> "已截拍"
            2 -> "已流拍"
            3 -> "已失效"
            else -> ""
        }
        holder.getView<TextView>(R.id.title).text = item.title
        val tvParce = holder.getView<TextView>(R.id.current_price)
        val ss = SpannableString("当前价￥" + item.curr_price)
        // The prefix before "￥" is three characters, so the red span from index 3 covers the sign
        // and the price: curr_price 100 gives 7 characters, with indices 3 to 7 red.
        ss.setSpan(ForegroundColorSpan(Color.RED), 3, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvParce.text = ss

        val tvtime = holder.getView<TextView>(R.id.count)
        val ss2 = SpannableString("出价次数 ${item.bidsnum}")
        // Four characters plus a space end at index 5, so only the count turns red: bidsnum 12
        // colours indices 5 to 7.
        ss2.setSpan(ForegroundColorSpan(Color.RED), 5, ss2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        tvtime.text = ss2
        // 已截拍，无上架\下架按钮
        if (type != 1) {
            val rb = holder.getView<Button>(R.id.shelf)
            // The button offers the opposite action: state 1 shows "下架", and any other state shows
            // "上架".
            rb.text = if (item.state == 1) "下架" else "上架"
        } else {
            holder.getView<View>(R.id.shelf).visibility = View.GONE
        }
    }

}
