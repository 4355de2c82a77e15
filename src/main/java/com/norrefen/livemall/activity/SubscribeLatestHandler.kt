/*
 * Applies each latest auction snapshot to the good's page. It stores the leading price and bid
 * count on the activity, pushes the remaining time into the view model, and refreshes the bid
 * list, the current-price label and the suggested next bid. The inline list shows at most three
 * bids. A longer list gets a footer, added once, whose click opens a dialog backed by the
 * activity's moreAdapter. It writes to act.current and act.increment, the views the auction popup
 * stores.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.AuctionAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Latest
import java.math.BigDecimal

class SubscribeLatestHandler(
    private val act: GoodAct,
    private val good: Good,
    private val au: AuctionAdapter
) : (Latest) -> Unit {
    override fun invoke(latest: Latest) {
        act.latePrice = latest.newprice ?: ""
        act.addCount = latest.auctionlist.size
        act.vm.resttime.value = act.vm.getRestTime(latest.resttimes)
        if (latest.auctionlist.isNotEmpty()) {
            act.description.text =
                "市场估计：${good.marketprice}" + "   加价幅度：${good.stepprice}" + "   出价次数：${act.addCount}"
            act.offerList.visibility = View.VISIBLE
            // For example, 5 bids put the first 3 inline, and the footer's dialog lists all 5.
            if (latest.auctionlist.size > 3) {
                au.setList(latest.auctionlist.subList(0, 3))
                // The footer and its RecyclerView are created only once per adapter; later
                // snapshots just refresh moreAdapter, which the existing dialog list is bound to.
                if (!au.hasFooterLayout()) {
                    val footerView = act.layoutInflater.inflate(R.layout.layout_more, null)
                    act.moreAdapter = AuctionAdapter()
                    val rv = RecyclerView(act)
                    rv.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    rv.layoutManager = LinearLayoutManager(act)
                    rv.adapter = act.moreAdapter
                    act.moreAdapter.setList(latest.auctionlist)
                    footerView.setOnClickListener(LatestDialogClickListener(rv, act, latest))
                    au.addFooterView(footerView)
                } else {
                    act.moreAdapter.setList(latest.auctionlist)
                }
            } else {
                au.setList(
                    latest.auctionlist)
            }
        } else {
            act.offerList.visibility = View.GONE
        }
        // With no bids, the label shows the starting price, falling back from newprice to
        // productprice to 0; otherwise it shows the leading price. Only the text from ￥ to the end
        // is red.
        act.current.text = if (latest.auctionlist.isEmpty()) {
            val text = "起拍价:￥${latest.newprice ?: good.productprice ?: "0"}"
            val red = SpannableString(text)
            red.setSpan(ForegroundColorSpan(Color.RED), red.indexOf("￥"), red.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            red
        } else {
            val text = "领先价:￥${latest.newprice}"
            val red = SpannableString(text)
            red.setSpan(ForegroundColorSpan(Color.RED), red.indexOf("￥"), red.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            red
        }
        // The suggested next bid is the starting price when there are no bids; otherwise it is the
        // leading price plus the step. For example, newprice 100 and stepprice 10 give 110,
        // formatted by decimalFormat. Both values must be non-null numeric strings once bids
        // exist.
        val price: String =
            if (latest.auctionlist.isEmpty()) {
                latest.newprice ?: good.productprice ?: "0"
            } else {
                act.vm.decimalFormat.format(
                    BigDecimal(latest.newprice!!).add(
                        BigDecimal(
                            good.stepprice!!
                        )
                    )
                )
            }
        // A higher amount the user has already set is kept. The text after the leading ￥ is
        // compared with the new suggestion: ￥130 stays when the suggestion is 110, but ￥100
        // becomes ￥110. The text must be ￥ followed by a number, or BigDecimal throws.
        act.increment.text =
            if (act.increment.text.isNullOrBlank()) {
                "￥$price"
            } else {
                val shown =
                    act.increment.text.subSequence(1, act.increment.text.length).toString()
                if (BigDecimal(shown) >= BigDecimal(price))
                    act.increment.text
                else
                    "￥$price"
            }
    }

}
