/*
 * Displays each string of its list as a center-cropped image in an item_photo row, with no
 * placeholder and no per-item controls.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class PhotoAdapter2 : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_photo) {

    override fun convert(holder: BaseViewHolder, item: String?) {
        Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(R.id.image))
    }
}
