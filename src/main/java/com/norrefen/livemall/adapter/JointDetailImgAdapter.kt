/*
 * Loads each media URL into a centre-cropped thumbnail with Glide, and shows the play overlay only
 * on adapter position 0, and only while canPlay is true.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class JointDetailImgAdapter  :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_jd) {

    /**
     * Read on every bind, so it must be set before data is added for the overlay to match.
     */
    var canPlay=true

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<View>(R.id.play).visibility = if (canPlay && holder.adapterPosition==0) View.VISIBLE else View.GONE
        Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(cn.jzvd.R.id.image))
    }
}
