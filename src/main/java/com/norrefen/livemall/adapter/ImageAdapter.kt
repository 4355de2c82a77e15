/*
 * Loads each image string with Glide into a center-cropped ImageView, showing a placeholder
 * drawable until the load finishes.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_iv2) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).placeholder(R.drawable.picture_image_placeholder).centerCrop()
            .into(holder.getView<ImageView>(R.id.image))
    }
}
