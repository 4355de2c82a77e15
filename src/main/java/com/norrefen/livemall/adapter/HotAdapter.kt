/*
 * Lays out hot goods as tiles sized to fit three across the screen, each with an image, a viewer
 * count, a title and a share tag.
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

import org.jetbrains.anko.dip

class HotAdapter : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_hot) {
    override fun convert(holder: BaseViewHolder, item: Good) {
        holder.itemView.run {
            layoutParams.run {
                // Three tiles share the screen width less 32dp; on a 1080px screen at density 3
                // that is (1080 - 96) / 3 = 328px.
                width = (this@HotAdapter.context.resources.displayMetrics.widthPixels - this@HotAdapter.context.dip(32)) / 3
            }
            // Assigning layoutParams back makes the view take the new width on its next layout.
            layoutParams = layoutParams
        }
        Glide.with(context).load(item.img).placeholder(R.mipmap.ic_good_default).centerCrop()
            .into(holder.getView<ImageView>(R.id.image))
        // Counts of 1000 and above are shown in units of ten thousand with one decimal, so 12345
        // becomes 1.2万 and 5000 becomes 0.5万.
        holder.getView<TextView>(R.id.view).text =
            if (item.watchnum < 1000) "${item.watchnum}人观看" else "${
                String.format("%.1f", item.watchnum / 10000f)
            }万人观看"
        holder.getView<TextView>(R.id.title).text = item.name
        // INVISIBLE keeps the tag's space, so the row layout stays the same whether or not the
        // good is shared.
        if (item.type == "share") {
            holder.getView<TextView>(R.id.tag).visibility = View.VISIBLE
        } else {
            holder.getView<TextView>(R.id.tag).visibility = View.INVISIBLE
        }
    }
}
