/*
 * Displays a pull-to-refresh list of PaymentInfo entries supplied by a BankCardViewModel. onCreate
 * sets the layout, title and back button, then calls subscribe. subscribe connects the list, the
 * adapter and the refresh widget to the view model's LiveData. onResume asks the view model to
 * refresh, so the list reloads each time the screen returns to the foreground.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.DetailInfoAdapter
import com.norrefen.livemall.entity.shop.PaymentInfo
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.BankCardViewModel
import com.norrefen.livemall.viewmodel.DepositListVmFactory
import kotlinx.android.synthetic.main.activity_detail.*

class DetailActivity : ScopedActivity() {

    // Built lazily on first use in subscribe, after setContentView, and scoped to this activity
    // through the given factory.
    private val vm by lazy {
        ViewModelProvider(this, DepositListVmFactory(1)).get(BankCardViewModel::class.java)
    }

    private val detailAdapter = DetailInfoAdapter()

    // Kept as a single instance so that removeCallbacks can cancel a run that is still pending.
    private val itemDecorationRunnable = Runnable { list.invalidateItemDecorations() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // 修改标题
        subject.text = getString(R.string.withdrawals_record).substring(0,getString(R.string.withdrawals_record).length-1)
        // 退出
        back.setOnClickListener {
            finish()
        }
        subscribe()
    }

    override fun subscribe() {
        // 初始化list-view
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                getDrawable(R.drawable.ic_line_decoration)?.let { setDrawable(it) }
            }
        )
        // 设置adapter
        list.adapter = detailAdapter.apply {
            setEmptyView(R.layout.layout_empty)
            isUseEmpty = true
        }

        refresh.setOnRefreshListener { vm.refresh() }
        // 刷新状态
        vm.refreshing.observe(this) {
            if (!it) {
                refresh.finishRefresh()
            }
        }

        // 加载中状态
        vm.moreLoading.observe(this) {
            if (!it) {
                refresh.finishLoadMore()
            }
        }

        // 是否还有更多
        vm.hasMore.observe(this) {
            refresh.setEnableLoadMore(it)
        }

        // paymentInfoPage
        vm.paymentInfoPage.observe(this, ApiObserver<ArrayList<PaymentInfo>> {

            detailAdapter.setList(it)

            // Cancelling before reposting means several pages arriving within 250 ms trigger only
            // one decoration redraw, 250 ms after the last one.
            list.removeCallbacks(itemDecorationRunnable)

            list.postDelayed(itemDecorationRunnable, 250)
        })
    }

    override fun onResume() {
        super.onResume()
        vm.refresh()
    }

}
