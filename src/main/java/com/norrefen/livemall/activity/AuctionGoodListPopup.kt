/*
 * Builds a new popup on each call that shows the live room's avatar and name, a shop button and a
 * tabbed pager of auction and fixed-price goods. The new adapter and tab mediator are written into
 * fields on the activity, so code that reads them gets the ones from the latest popup. Tapping a
 * row either refreshes that good's price through the view model or opens its detail screen.
 * Closing the popup restores immersive mode.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.LiveGoodPageAdapter
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.net.ApiObserver
import org.jetbrains.anko.startActivity

/**
 * Because this is a function type, callers get a popup by invoking the instance, and each call
 * inflates a fresh layout.
 */
class AuctionGoodListPopup(private val act: LiveAct) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val popup = PopupWindow(act)
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is 53% of the screen height, truncated, so a 2000 px tall display gives 1060
        // px.
        popup.height = (act.resources.displayMetrics.heightPixels * 0.53).toInt()
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        // A background drawable is set so that outside touches and the back key can close the
        // focusable popup.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.contentView =
            act.layoutInflater.inflate(R.layout.layout_live_goodlist2, null)

        // The avatar and name are read once from the current liveRoom value, so later changes do
        // not update an open popup.
        Glide.with(act)
            .load(act.vm.liveRoom.value?.data?.avatar)
            .placeholder(R.mipmap.ic_avatar_placeholder)
            .circleCrop()
            .into(popup.contentView.findViewById<ImageView>(R.id.live_head))
        popup.contentView.findViewById<TextView>(R.id.live_name).text =
            act.vm.liveRoom.value?.data?.name

        //进入店铺
        popup.contentView.findViewById<Button>(R.id.toshop).setOnClickListener {
            // The merchant comes from the activity's current good, read when the button is
            // clicked.
            act.startActivity<ShopAct>(
                "shop" to Shop(act.good.merch_id)
            )
        }

        val auctionPager = popup.contentView.findViewById<ViewPager2>(R.id.auction_pager);
        // The !! reads below depend on this field still holding the adapter created here.
        act.auctionAdapter = LiveGoodPageAdapter()
        auctionPager.adapter = act.auctionAdapter
        // Each tab title is taken from the adapter's tab list at the page index, so that list
        // needs one entry per page.
        act.auctionMediator =
            TabLayoutMediator(
                popup.contentView.findViewById(R.id.auction_topbar_tab),
                auctionPager
            ) { tab, i ->
                tab.text = act.auctionAdapter!!.tab[i]
            }
        // This must run after the pager adapter is set.
        act.auctionMediator!!.attach()


        // The goodupdate view refreshes the price, and any other registered child view, including
        // cancelauction, opens the good's details.
        act.auctionAdapter!!.auctionGoodsAdapter.addChildClickViewIds(R.id.goodupdate, R.id.cancelauction)
        act.auctionAdapter!!.auctionGoodsAdapter.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.goodupdate) {
                //刷新竞价
                act.vm.getLatestPrice(act.auctionAdapter!!.auctionGoodsAdapter.data[i].id)
                    .observe(act, ApiObserver(onResponse = {
                        if (it is Double) {
                            // The price is applied only when the response is a Double, stored as
                            // text (12.5 becomes "12.5"), and then the row is redrawn.
                            act.auctionAdapter!!.auctionGoodsAdapter.data[i].startprice =
                                it.toString()
                            act.auctionAdapter!!.auctionGoodsAdapter.notifyItemChanged(i)
                        }
                    }))
            } else {
                act.startActivity<GoodAct>("good" to act.auctionAdapter!!.auctionGoodsAdapter.data[i])
            }
        }

        act.auctionAdapter!!.fixedPriceGoodsAdapter.addChildClickViewIds(R.id.goodupdate, R.id.cancelauction)
        act.auctionAdapter!!.fixedPriceGoodsAdapter.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.goodupdate) {
                //刷新竞价
                act.vm.getLatestPrice(act.auctionAdapter!!.fixedPriceGoodsAdapter.data[i].id)
                    .observe(act, ApiObserver(onResponse = {
                        if (it is Double) {
                            // The fixed-price list updates nowprice instead of startprice.
                            act.auctionAdapter!!.fixedPriceGoodsAdapter.data[i].nowprice =
                                it.toString()
                            act.auctionAdapter!!.fixedPriceGoodsAdapter.notifyItemChanged(i)
                        }
                    }))
            } else {
                act.startActivity<GoodAct>("good" to act.auctionAdapter!!.fixedPriceGoodsAdapter.data[i])
            }
        }

        popup.setOnDismissListener { act.setImmersive() }
        return popup
    }
}
