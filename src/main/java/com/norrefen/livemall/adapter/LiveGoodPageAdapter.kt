/*
 * Pages two fixed tabs, each a vertical list: page 0 hosts auctionGoodsAdapter and page 1
 * fixedPriceGoodsAdapter, both LiveGoodAuctionAdapter instances held here so callers can fill them
 * directly. tab becomes the data in init, and getItemCount pins the count to 2.
 */
package com.norrefen.livemall.adapter

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class LiveGoodPageAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_my_joint) {
    val tab = listOf("竞拍","一口价")

    init {
        // The child adapters below are initialised after this block, which is fine because convert
        // only reads them when pages bind.
        setList(tab)
    }
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context)
            if (itemDecorationCount == 0) addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(context.getDrawable(R.drawable.ic_line_decoration)!!)
                }
            )
            // Position 0 gets the auction list; any other position gets the fixed-price list.
            adapter = if (holder.adapterPosition==0) auctionGoodsAdapter else fixedPriceGoodsAdapter
            (adapter as LiveGoodAuctionAdapter).apply {
                setEmptyView(R.layout.layout_empty)
                isUseEmpty = true
            }
        }
    }

    // always two pages: auction and fixed price
    override fun getItemCount(): Int = 2

    /**
     * As fields, the same child adapter and its data are reattached whenever a page is rebound.
     */
    val auctionGoodsAdapter =  LiveGoodAuctionAdapter(0)
    val fixedPriceGoodsAdapter =  LiveGoodAuctionAdapter(1)


}
