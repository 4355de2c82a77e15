/*
 * Loads the day's finance report from ReportVm and fills four pairs of text views, each pair with
 * an amount and a count. The groups are completed deals, payments, refunds and received funds.
 */
package com.norrefen.livemall.fragment.shop

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.ReportVm
import kotlinx.android.synthetic.main.fragment_fund_report.view.*

class FundReportFragment : BaseFragment() {
    override fun getLayoutRes(): Int = R.layout.fragment_fund_report

    private val vm by lazy {
        ViewModelProvider(this).get(ReportVm::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribe()
    }

    override fun subscribe() {
        // Observed with the fragment itself as lifecycle owner, not viewLifecycleOwner, and each
        // update writes through view!!. Each group of the report (ok, pay, refund, earn) supplies
        // a price and a num.
        vm.getFinanceReport().observe(this, ApiObserver {
            view!!.complete.text = "今日成拍：${it.ok.price}"
            view!!.number1.text = "笔数：${it.ok.num}"
            view!!.payed.text = "今日已付款：${it.pay.price}"
            view!!.number2.text = "笔数：${it.pay.num}"
            view!!.refunded.text = "今日已退款：${it.refund.price}"
            view!!.number3.text = "笔数：${it.refund.num}"
            view!!.receipt.text = "今日已收款：${it.earn.price}"
            view!!.number4.text = "笔数：${it.earn.num}"
        })
    }
}
