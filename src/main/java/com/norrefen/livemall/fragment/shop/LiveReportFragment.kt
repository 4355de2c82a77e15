/*
 * Shows yesterday's live-stream figures: duration, sales amount, number of orders and new follows.
 * The ViewModel is created on first use, and subscribe runs once the view exists, writing each
 * field of the report into its TextView.
 */
package com.norrefen.livemall.fragment.shop

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.ReportVm

class LiveReportFragment : BaseFragment() {

    private val vm by lazy { ViewModelProvider(this).get(ReportVm::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribe()
    }

    override fun subscribe() {
        // Observing on viewLifecycleOwner limits callbacks to while the view exists, so
        // requireView finds the TextViews.
        vm.getLiveReport().observe(viewLifecycleOwner, ApiObserver {
            requireView().findViewById<TextView>(R.id.time).text = "昨日直播时长：${it.time}"
            requireView().findViewById<TextView>(R.id.sale).text = "昨日销售额：${it.live.price}"
            requireView().findViewById<TextView>(R.id.number).text = "笔数：${it.live.num}"
            requireView().findViewById<TextView>(R.id.focus).text = "昨日新增关注：${it.follow}"
        })
    }

    override fun getLayoutRes() = R.layout.fragment_live_report
}
