/*
 * Binds each ChippedOrder to a row with its store, thumbnail, goods name, material, deal time and
 * price. The constructor's type decides whether the action button shows, and lots_status decides
 * the draw marker.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.ChippedOrder
import com.norrefen.livemall.util.GlideEngine

class ChippedAdapter(var type: Int) : BaseQuickAdapter<ChippedOrder, BaseViewHolder>(R.layout.item_chipped) {
    override fun convert(holder: BaseViewHolder, item: ChippedOrder) {
        holder.getView<TextView>(R.id.company).text = item.store_name
        GlideEngine.createGlideEngine().loadImage(context, item.thumb, holder.getView<ImageView>(R.id.iv))

        holder.getView<TextView>(R.id.name).text = item.goodname
        holder.getView<TextView>(R.id.material).text = item.material
        // A null or blank chippedtime leaves the view empty rather than showing the label alone.
        holder.getView<TextView>(R.id.time).text = item.chippedtime?.takeIf { it.isNotBlank() }?.let {
            "成交时间：${item.chippedtime}"
        } ?: ""
        holder.getView<TextView>(R.id.price).text = "￥${item.price}"
        // The draw marker appears only when lots_status is 0.
        holder.getView<View>(R.id.draw).visibility = if (item.lots_status == 0) View.VISIBLE else View.GONE

        // Type 2 hides the button, and every other type shows it.
        holder.getView<View>(R.id.btn).visibility = if (type == 2) View.GONE else View.VISIBLE
    }

}
