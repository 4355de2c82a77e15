/*
 * Shows the buyer deposits paid to this shop as a paged pull-to-refresh list backed by
 * DepositListVm. onCreate wires the views, then subscribe() connects the view model's LiveData to
 * them. The refresh and load-more flags stop the layout's spinners, hasMore switches load-more on
 * or off, and each page that arrives either replaces the list or is appended to it. Tapping agree
 * or refuse on a row opens DepositDetailActivity with that row's falsify_id and the chosen action.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.Deposit2Adapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory
import kotlinx.android.synthetic.main.activity_detail.*
import org.jetbrains.anko.startActivity

/**
 * 买家保证金: the auction deposits buyers paid to this shop, every status (-1). A refund request
 * (status 1) offers agree and refuse, both decided in DepositDetailActivity.
 */
class DepositActivity : ScopedActivity() {
    /**
     * Lazy, because ViewModelProvider needs the activity to be created first; the factory's -1
     * selects every deposit status.
     */
    private val vm by lazy { ViewModelProvider(this, DepositListVmFactory(-1)).get(DepositListVm::class.java) }
    private val adapter = Deposit2Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        subject.text = "买家保证金"
        back.setOnClickListener { finish() }
        refresh.setOnRefreshListener { vm.refresh() }
        refresh.setOnLoadMoreListener { vm.loadMore() }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Only these two ids reach the child-click listener below, so view.id can only be one of
        // them; anything other than the agree id is sent as "no".
        adapter.addChildClickViewIds(R.id.tv_item_deposit_yes, R.id.tv_item_deposit_no)
        adapter.setOnItemChildClickListener { _, view, position ->
            startActivity<DepositDetailActivity>("falsify_id" to adapter.data[position].falsify_id,
                "opt" to if (view.id == R.id.tv_item_deposit_yes) "yes" else "no")
        }
        subscribe()
    }

    override fun subscribe() {
        vm.refreshing.observe(this) { if (!it) refresh.finishRefresh() }
        vm.moreLoading.observe(this) { if (!it) refresh.finishLoadMore() }
        vm.hasMore.observe(this) { refresh.setEnableLoadMore(it) }
        vm.depositMinePage.observe(this, ApiObserver {
            // When the page number is still startPage, the data is a fresh first page and replaces
            // the list; any later page is appended after the rows already shown.
            if (vm.page.value == vm.startPage) adapter.setList(it) else adapter.addData(it)
        })
    }

    override fun onResume() {
        // This also runs on the first show, right after onCreate.
        super.onResume()
        // Reloads after a refund was decided.
        vm.refresh()
    }
}
