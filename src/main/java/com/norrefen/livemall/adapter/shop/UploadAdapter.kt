/*
 * Shows the slots of an upload grid, where slot 0 holds a video URL, later slots hold photo URLs,
 * and a null entry stands for an empty slot. The two getters read the list back out so the upload
 * can be sent.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class UploadAdapter : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_upload) {

    override fun convert(holder: BaseViewHolder, item: String?) {
        // A null entry is an empty slot: position 0 gets a different placeholder from the others,
        // and its delete icon is hidden so an empty slot can't be removed.
        if (null == item) {
            if (holder.adapterPosition == 0) {
                holder.getView<ImageView>(R.id.item_upload_iv).setImageResource(R.mipmap.dyx73)
            } else {
                holder.getView<ImageView>(R.id.item_upload_iv).setImageResource(R.mipmap.dyx72)
            }
            holder.getView<ImageView>(R.id.item_upload_delete).visibility = View.INVISIBLE
        } else {
            Glide.with(context)
                .load(item)
                .centerCrop()
                .into(holder.getView<ImageView>(R.id.item_upload_iv))
            holder.getView<ImageView>(R.id.item_upload_delete).visibility = View.VISIBLE
        }
    }

    /**
     * Reads index 0 directly, so the list must hold at least one entry; a null slot gives "".
     */
    fun getVideoUrl(): String {
        return data[0] ?: ""
    }

    /**
     * Skips index 0 and any null slot, then joins the rest with commas; for example [v, a, null,
     * b] gives "a,b".
     */
    fun getPhotoUrl(): String {
        val result = StringBuffer()
        for (i in 1 until data.size) {
            if (null != data[i]) {
                result.append(data[i]).append(",")
            }
        }
        // Drops the trailing comma; with no photos nothing was appended and "" is returned.
        if (result.length > 0) {
            result.deleteCharAt(result.length - 1)
        }
        return result.toString()
    }
}
