/*
 * Shows a photo grid where the string "default" marks the add-photo tile instead of null. Every
 * other entry, null included, is loaded into the image view through Glide. getUrlString builds a
 * comma-separated string from the entries.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class PhotoAdapter2 : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_photo2) {


    override fun convert(holder: BaseViewHolder, item: String?) {
        holder.getView<View>(R.id.addphoto).visibility = if (item == "default") View.VISIBLE else View.GONE
        holder.getView<View>(R.id.showphoto).visibility = if (item == "default") View.GONE else {
            Glide.with(context).load(item).centerCrop().into(holder.getView(R.id.avatar))
            View.VISIBLE
        }
    }

    /**
     * Only null entries are skipped. The rest are joined with commas and the trailing comma is
     * removed, so ["x", "y"] gives "x,y".
     */
    fun getUrlString(): String {
        val stringBuffer = StringBuffer()
        data.forEach {
            if (it != null) {
                stringBuffer.append(it).append(",")
            }
        }
        if (stringBuffer.isNotEmpty())
            stringBuffer.deleteCharAt(stringBuffer.length - 1)

        return stringBuffer.toString()
    }

}
