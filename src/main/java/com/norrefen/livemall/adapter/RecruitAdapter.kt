/*
 * Shows each Category as an image-and-text cell in item_ivtv. pic is loaded center-cropped behind
 * the shared placeholder, and name goes into the text view.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Category

class RecruitAdapter :
    BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_ivtv) {

    override fun convert(holder: BaseViewHolder, item: Category) {
        Glide.with(context).load(item.pic).placeholder(R.mipmap.ic_image_placeholder).centerCrop()
            .into(holder.getView<ImageView>(R.id.iv))
        holder.getView<TextView>(R.id.tv).text = item.name
    }
}
