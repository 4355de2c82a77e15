/*
 * Binds one live or video card in a multi-type list: the item, either a Good or a Gson map,
 * becomes a Good, is kept as the row's tag, and fills the cover, avatar, name, title and viewer
 * count, each falling back between alternative Good fields.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.util.GlideRequestListener

class LiveProvider(override val itemViewType: Int, override val layoutId: Int) :
    BaseItemProvider<Any>() {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Items that arrive as Gson maps are rebuilt as JSON and parsed into a Good
        val good = if (item is Good) item else {
            val sb = StringBuffer()
            sb.append("{")
            // Every value is written quoted from toString(), so Gson must convert these strings
            // into the types of Good's fields.
            for ((k, v) in item as LinkedTreeMap<String, Any>) {
                sb.append("\"")
                sb.append(escape(k))
                sb.append("\"")
                sb.append(":")
                sb.append("\"")
                sb.append(escape(v.toString()))
                sb.append("\"")
                sb.append(",")
            }
            // Drops the comma left after the last pair before closing the object.
            sb.deleteCharAt(sb.length - 1).append("}")
            Gson().fromJson<Good>(sb.toString(), Good::class.java)
        }
        // Puts the parsed Good on the row view so code holding only the view can read the bound
        // item.
        helper.itemView.tag = good
        var ivCover = helper.getView<ImageView>(R.id.img)

        Glide.with(context).asDrawable()
            .load(good.img ?: good.liveimg)
            .listener(GlideRequestListener(ivCover))
            .placeholder(R.mipmap.ic_good_default)
            .into(ivCover)

        Glide.with(context)
            .load(good.avatar).placeholder(R.mipmap.ic_avatar_placeholder).circleCrop()
            .into(helper.getView(R.id.tvAvatar))

        helper.getView<TextView>(R.id.name).text = good.store_name ?: good.nickname

        helper.getView<TextView>(R.id.title).text = good.name ?: good.videoname ?: good.livename

        // A watch count of zero falls back to the play count.
        var popular = if (good.watchnum == 0) good.playnum else good.watchnum
        // Below 1000 the raw count is shown; otherwise it is divided by 10000 to two decimals,
        // e.g. 850 gives 850人观看, 12345 gives 1.23万人观看, and 5000 gives 0.50万人观看.
        helper.getView<TextView>(R.id.popular).text =
            if (popular < 1000) "${popular}人观看" else "${
                String.format(
                    "%.2f",
                    popular / 10000.0f
                )
            }万人观看"
    }

    /**
     * Gson serializes the string with JSON escapes and surrounding quotes, which substring strips,
     * so a"b becomes a\"b.
     */
    private fun escape(s: String): String = Gson().toJson(s).let { it.substring(1, it.length - 1) }
}
