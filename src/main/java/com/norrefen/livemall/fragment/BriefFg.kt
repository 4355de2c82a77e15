/*
 * Shows a shop's profile summary. On view creation it subscribes to the shopBrief stream of an
 * ImpressionVm keyed by the passed merchant's id. Each emitted value is re-parsed into a
 * MerchBrief with Gson, and its fields fill the level, score, deposit, verification, opening-time,
 * address and introduction views. Each update also broadcasts the level code under the action
 * "level". The view model is created lazily in subscribe, so the "merch" argument must be set
 * before the view is created.
 */
package com.norrefen.livemall.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.entity.Merch
import com.norrefen.livemall.entity.MerchBrief
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ImpressionVm
import com.norrefen.livemall.viewmodel.ImpressionVmFactory

class BriefFg : ScopedFragment() {

    /**
     * Read from arguments on every access rather than cached; it is null when the fragment was
     * created without a "merch" parcelable.
     */
    private val merch: Merch?
        get() = arguments?.getParcelable("merch")

    /**
     * Scoped to this fragment's ViewModelStore, so it outlives configuration changes; the !!
     * throws if no merch argument was supplied.
     */
    private val vm by lazy { ViewModelProvider(this, ImpressionVmFactory(merch!!.id))[ImpressionVm::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fg_shop_brief, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribe()
    }

    override fun subscribe() {
        vm.shopBrief.observe(viewLifecycleOwner, ApiObserver { brief ->
            val merchBrief = Gson().fromJson(brief.toString(), MerchBrief::class.java)
            // A null level code shows "0" on screen, but the broadcast below carries the raw
            // value, which may be null.
            requireView().findViewById<TextView>(R.id.level).text = merchBrief.levelcode ?: "0"
            // Tell other screens which level this shop has
            val send = Intent("level").apply {
                putExtra("level", merchBrief.levelcode)
            }
            context?.sendBroadcast(send)
            requireView().findViewById<TextView>(R.id.evaluate).text = "店铺评分   ${merchBrief.score ?: 0.0}分"
            requireView().findViewById<TextView>(R.id.bond).text = "该店铺已缴纳${merchBrief.margin ?: 0.0}元店铺保证金，货款在买家确认收货后结算给商家。"
            // State 0 and 1 pick the two verification texts; any other value falls through to the
            // banned text.
            requireView().findViewById<TextView>(R.id.personal).text = when (merchBrief.state) {
                0 -> "该商家未通过个人认证。"
                1 -> "该商家已通过个人认证，身份信息已在示例平台备案。"
                else -> "该商家已被封禁。"
            }
            requireView().findViewById<TextView>(R.id.create).run {
                val content = "开店时间   ${merchBrief.createtime}"
                val text = SpannableString(content)
                // Colours only characters 0 to 4, the four-character label, black; the value after
                // the spaces keeps the view's own colour. A null createtime appears as the text
                // "null", since this template has no fallback.
                text.setSpan(ForegroundColorSpan(Color.BLACK), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setText(text)
            }
            requireView().findViewById<TextView>(R.id.address).run {
                val content = "商家地址   ${merchBrief.refund_address ?: ""}"
                val text = SpannableString(content)
                text.setSpan(ForegroundColorSpan(Color.BLACK), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setText(text)
            }
            requireView().findViewById<TextView>(R.id.introduce).run {
                val content = "店铺介绍   ${merchBrief.description}"
                val text = SpannableString(content)
                text.setSpan(ForegroundColorSpan(Color.BLACK), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setText(text)
            }
        })
    }
}
