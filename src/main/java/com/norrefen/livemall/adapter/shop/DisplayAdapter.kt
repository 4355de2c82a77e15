/*
 * Shows image sources read-only by reusing the upload item layout: the delete control is hidden,
 * and each string is loaded by Glide into the btn view with a centre crop.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class DisplayAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // INVISIBLE rather than GONE keeps the control's space, so the item keeps its laid-out
        // size.
        holder.getView<ImageView>(R.id.delete).visibility = View.INVISIBLE
        Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(R.id.btn))
    }

}
