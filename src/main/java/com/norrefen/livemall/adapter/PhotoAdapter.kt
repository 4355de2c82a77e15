/*
 * Shows a list of photo slots held as nullable strings. A non-null entry is loaded as an image and
 * shows its clear button, while a null entry is an empty slot with the clear button hidden.
 * getUrlString joins the non-null entries into one comma-separated string.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class PhotoAdapter(var layoutResId: Int) :
    BaseQuickAdapter<String?, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String?) {
        if (item == null) {
            holder.getView<ImageView>(R.id.clear).visibility = View.GONE
            // Only the item_take_photo layout shows the praise4 drawable in an empty slot.
            if (layoutResId == R.layout.item_take_photo) {
                Glide.with(context).load(R.mipmap.praise4).centerCrop()
                    .into(holder.getView<ImageView>(R.id.image))
            } else {
                Glide.with(context).load("").centerCrop().into(holder.getView<ImageView>(R.id.image))
            }
        } else {
            holder.getView<ImageView>(R.id.clear).visibility = View.VISIBLE
            Glide.with(context).load(item).centerCrop().into(holder.getView<ImageView>(R.id.image))
        }
    }

    /**
     * Null slots are skipped, so ["a", null, "b"] gives "a,b". An empty or all-null list gives an
     * empty string.
     */
    fun getUrlString(): String {
        val stringBuffer = StringBuffer()
        data.forEach {
            it?.let { s ->
                stringBuffer.append(s)
                stringBuffer.append(",")
            }
        }
        // Removes the comma appended after the last entry. The guard keeps an empty buffer from
        // being indexed at -1.
        if (stringBuffer.isNotEmpty()) {
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
        }
        return stringBuffer.toString()
    }
}
