/*
 * Binds each video's image into its row with Glide.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Video
import com.norrefen.livemall.util.GlideRequestListener

class VideoAdapter : BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_video) {

    override fun convert(holder: BaseViewHolder, item: Video) {
        val itemIv = holder.getView<ImageView>(R.id.item_video_iv)
        // The same ImageView is given both to the request listener and as the load target.
        Glide.with(context)
            .asDrawable()
            .load(item.img)
            .listener(GlideRequestListener(itemIv))
            .into(itemIv)
    }
}
