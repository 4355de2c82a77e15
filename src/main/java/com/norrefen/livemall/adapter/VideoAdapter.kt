/*
 * Binds Good items into item_live cards showing a cover image, a circular avatar, the store name,
 * a viewer count and the title.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.util.GlideRequestListener

class VideoAdapter : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_live) {
    override fun convert(holder: BaseViewHolder, item: Good) {
        val imageView = holder.getView<ImageView>(R.id.img)
        // The cover request is given the same ImageView it loads into via GlideRequestListener. It
        // shows the image placeholder until the load finishes.
        Glide.with(context)
            .asDrawable()
            .load(item.img)
            .listener(GlideRequestListener(imageView))
            .placeholder(R.mipmap.ic_image_placeholder)
            .into(imageView)

        Glide.with(context)
            .load(item.avatar)
            .placeholder(R.mipmap.ic_avatar_placeholder)
            .circleCrop()
            .into(holder.getView<ImageView>(R.id.avatar))
        holder.getView<TextView>(R.id.store_name).text = item.store_name
        // When showtype is exactly "live", watchnum is shown; any other value, including null,
        // shows playnum. Either way a fixed suffix follows. For example, a live item with watchnum
        // 120 shows "120" plus the suffix.
        holder.getView<TextView>(R.id.popular).text = "${if (item.showtype == "live") item.watchnum else item.playnum}人观看"
        holder.getView<TextView>(R.id.title).text = item.name
    }
}
