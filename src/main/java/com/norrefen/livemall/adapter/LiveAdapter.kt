/*
 * Binds each live Good as a card: the cover loads through Glide with a GlideRequestListener on the
 * image view, the avatar is circle-cropped, and the name, title and a viewer-count line are filled
 * from the item.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.util.GlideRequestListener

class LiveAdapter :
    BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_live) {
    override fun convert(holder: BaseViewHolder, item: Good) {
        holder.getView<ImageView>(R.id.image).let {
            Glide.with(context)
                .asDrawable()
                .load(item.img)
                .listener(GlideRequestListener(it))
                .placeholder(R.mipmap.ic_image_placeholder)
                .into(it)
        }
        holder.getView<ImageView>(R.id.avatar).let {
            Glide.with(context)
                .load(item.avatar)
                .placeholder(R.mipmap.ic_avatar_placeholder)
                .circleCrop()
                .into(it)
        }
        // Falls back to nickname only when store_name is null.
        holder.getView<TextView>(R.id.name).text = item.store_name?:item.nickname
        holder.getView<TextView>(R.id.title).text = item.name
        // A watchnum of 0 means the play count is shown instead.
        val playNum=item.watchnum.let {
            if (it==0) item.playnum else it
        }
        // Counts below 1000 show as is; larger ones are divided by 10000 with two decimals, so
        // 1500 gives "0.15万人观看" and 25000 gives "2.50万人观看".
        holder.getView<TextView>(R.id.popular).text=
            if (playNum<1000) "${playNum}人观看"
            else "${"%.2f".format(playNum/10000F)}万人观看"
    }
}
