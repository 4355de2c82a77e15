/*
 * Does the same shop-row binding as ShopAdapter, but as an item provider inside a multi-type
 * adapter whose items are typed Any. The view type and layout come from the constructor. An item
 * may be a Shop or a Gson LinkedTreeMap, and a map is first rebuilt into a Shop. The resolved Shop
 * is stored as the tag of the toshop button, and the goods JSON is decoded into a horizontal list
 * whose taps open GoodAct.
 */
package com.norrefen.livemall.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ShopProvider(override val itemViewType: Int, override val layoutId: Int) : BaseItemProvider<Any>() {
    override fun convert(helper: BaseViewHolder, item: Any) {
        // Items may arrive either as Shop objects or as raw Gson maps
        val shop= if (item is Shop) {
            item
        } else {
            val map = item as LinkedTreeMap<*,*>
            Shop(
                "${map["id"]}".toDouble().toLong(),
                "${map["avatar"]}",
                "${map["store_name"]}",
                "${map["goodlist"]}",
                "${map["isoem"]}".toDouble().toInt(),
                "${map["isquality"]}".toDouble().toInt(),
                "${map["isauction"]}".toDouble().toInt(),
                "${map["isdirect"]}".toDouble().toInt(),
                "${map["refund"]}".toDouble().toInt(),
                "${map["postage"]}".toDouble().toInt()
            )
        }

        // The tag carries the resolved Shop, so code reading the button sees a Shop even when the
        // row's item was a raw map.
        helper.getView<Button>(R.id.toshop).tag = shop
        // Sets 8dp pixel margins on both sides only, then assigns the params back so they take
        // effect.
        val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(context.dip(8), 0, context.dip(8), 0)
        helper.itemView.layoutParams = params
        Glide.with(context)
            .load(shop.avatar)
            .placeholder(R.mipmap.ic_avatar_placeholder)
            .circleCrop()
            .into(helper.getView<ImageView>(R.id.avatar))
        helper.getView<TextView>(R.id.store_name).text = shop.store_name
        // Clears chips left over from the shop this recycled row showed before. Otherwise tags
        // would pile up on each rebind.
        helper.getView<FlowLayout>(R.id.tags).removeAllViews()
        // A chip is added only for a flag equal to exactly 1, in this fixed order. For example,
        // isauction=1 and isquality=1 produce the auction chip, then the quality chip.
        if (shop.isauction == 1) helper.getView<FlowLayout>(R.id.tags).addView(getTag("松风阁竞拍所"))
        if (shop.isdirect == 1) helper.getView<FlowLayout>(R.id.tags).addView(getTag("直营店"))
        if (shop.isquality == 1) helper.getView<FlowLayout>(R.id.tags).addView(getTag("优选好店"))
        if (shop.isoem == 1) helper.getView<FlowLayout>(R.id.tags).addView(getTag("代工工作室"))
        // goodlist is a JSON array string, and it is parsed again on every bind. A missing list
        // ("null" from a map) parses to null and binds as no goods.
        val goodlist: ArrayList<Good> = Gson().fromJson<ArrayList<Good>>(
            shop.goodlist,
            object : TypeToken<ArrayList<Good>>() {

            }.type
        ) ?: arrayListOf()
        helper.getView<RecyclerView>(R.id.goods).apply {
            val mLinearLayoutManager = LinearLayoutManager(context)
            mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = mLinearLayoutManager
            // Decorations survive recycling, so the divider drawable is added only when none
            // exists yet.
            if (itemDecorationCount == 0) {
                val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
                dividerItemDecoration.setDrawable(context.getDrawable(R.drawable.ic_horizontal_decoration)!!)
                addItemDecoration(dividerItemDecoration)
            }
            // Each bind installs a fresh GoodAdapter. A tap passes the Good at that position to
            // GoodAct under the key "good".
            val adapter = GoodAdapter()
            adapter.setList(goodlist)
            setAdapter(adapter)
            adapter.setOnItemClickListener { baseAdapter, view, position ->
                context.startActivity<GoodAct>("good" to baseAdapter.data[position])
            }
        }
    }

    /**
     * Inflates layout_label without a parent and sets the text of its child at index 1. This
     * relies on a LinearLayout root whose second child is a TextView.
     */
    private fun getTag(text: String): View {
        val tag = LayoutInflater.from(context).inflate(R.layout.layout_label, null) as LinearLayout
        (tag.getChildAt(1) as TextView).apply {
            this.text = text
        }
        return tag
    }
}
