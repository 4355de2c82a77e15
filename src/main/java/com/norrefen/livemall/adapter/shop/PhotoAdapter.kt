/*
 * Shows a photo grid in which a null entry stands for the add-photo tile and any other entry is an
 * image URL loaded with Glide. getUrlString turns the chosen URLs into one comma-separated string.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class PhotoAdapter : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.item_photo2) {


    override fun convert(holder: BaseViewHolder, item: String?) {
        holder.getView<View>(R.id.addphoto).visibility = if (item == null) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.showphoto).visibility = if (item == null) View.GONE else {
            Glide.with(context).load(item).centerCrop().into(holder.getView(R.id.avatar))
            View.VISIBLE
        }
    }

    /**
     * Joins non-null entries with commas and drops the trailing comma. For example, ["a", null,
     * "b"] gives "a,b", and a list of only nulls gives an empty string.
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
