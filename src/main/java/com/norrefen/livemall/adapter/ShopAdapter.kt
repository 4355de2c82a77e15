/*
 * Binds each Shop into an item_shop row. It sets 8dp side margins, loads a circular avatar, shows
 * the store name, and adds one label chip to a FlowLayout for each shop flag equal to 1. It then
 * fills a nested horizontal RecyclerView with the Good list decoded from the shop's goodlist JSON
 * string. Tapping a good starts GoodAct with that Good passed under the key "good".
 */
package com.norrefen.livemall.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ShopAdapter : BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.item_shop) {
    override fun convert(holder: BaseViewHolder, item: Shop) {
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Both sides get 8dp, converted to pixels by Anko's dip, and top and bottom are zero. The
        // params are assigned back so the view picks up the new margins.
        params.setMargins(context.dip(8), 0, context.dip(8), 0)
        holder.itemView.layoutParams = params
        Glide.with(context)
            .load(item.avatar)
            .placeholder(R.mipmap.ic_avatar_placeholder)
            .circleCrop()
            .into(holder.getView<ImageView>(R.id.avatar))
        holder.getView<TextView>(R.id.store_name).text = item.store_name
        // Rows are recycled, so chips from the previous shop are cleared first. Without this,
        // every rebind would append more tags.
        holder.getView<FlowLayout>(R.id.tags).removeAllViews()
        // A chip is added only when a flag equals exactly 1, and the chips follow this order. For
        // example, isdirect=1 and isoem=1 give two chips, with the direct-store label first.
        if (item.isauction == 1) holder.getView<FlowLayout>(R.id.tags).addView(getTag("松风阁竞拍所"))
        if (item.isdirect == 1) holder.getView<FlowLayout>(R.id.tags).addView(getTag("直营店"))
        if (item.isquality == 1) holder.getView<FlowLayout>(R.id.tags).addView(getTag("优选好店"))
        if (item.isoem == 1) holder.getView<FlowLayout>(R.id.tags).addView(getTag("代工工作室"))

        if (item.goodlist != null) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<Good> type, so Gson
            // builds Good objects rather than untyped maps.
            val goodlist: ArrayList<Good> = Gson().fromJson(
                item.goodlist,
                object : TypeToken<ArrayList<Good>>() {

                }.type
            )
            holder.getView<RecyclerView>(R.id.goods).apply {
                val mLinearLayoutManager = LinearLayoutManager(context)
                mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager = mLinearLayoutManager
                // A recycled RecyclerView keeps its decorations, so the divider is added only
                // once. Adding it on every bind would stack dividers.
                if (itemDecorationCount == 0) {
                    val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
                    dividerItemDecoration.setDrawable(context.getDrawable(R.drawable.ic_horizontal_decoration)!!)
                    addItemDecoration(dividerItemDecoration)
                }
                // Each bind creates a new GoodAdapter that replaces the previous one. The click
                // handler reads the tapped Good from that adapter's data and sends it to GoodAct.
                val adapter = GoodAdapter()
                adapter.setList(goodlist)
                setAdapter(adapter)
                adapter.setOnItemClickListener { baseAdapter, view, position ->
                    context.startActivity<GoodAct>("good" to baseAdapter.data[position])
                }
            }
        } else {
            // Even without goods, a new layout manager and an adapter holding a null list are
            // installed. This replaces any goods the recycled row showed for another shop.
            holder.getView<RecyclerView>(R.id.goods).apply {
                val mLinearLayoutManager = LinearLayoutManager(context)
                mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager = mLinearLayoutManager
                val adapter = GoodAdapter()
                adapter.setList(null)
                setAdapter(adapter)
            }
        }
    }

    /**
     * Inflates layout_label with no parent and writes the text into its child at index 1. This
     * assumes the root is a LinearLayout whose second child is a TextView, or the casts throw.
     */
    private fun getTag(text: String): View {
        val tag = LayoutInflater.from(context).inflate(R.layout.layout_label, null) as LinearLayout
        (tag.getChildAt(1) as TextView).apply {
            this.text = text
        }
        return tag
    }
}
