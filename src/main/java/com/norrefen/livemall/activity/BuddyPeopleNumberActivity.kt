/*
 * Shows a pull-to-refresh list filled from the view model's userCommissionLogPage LiveData, with
 * an empty-state layout. onCreate sets the title and back button and then calls subscribe, which
 * configures the list and binds the view model's refreshing, loading and hasMore flags to the
 * refresh layout. onResume triggers the reload, so the data is fetched again each time the screen
 * comes back into view.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.BuddyPeopleNumberAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.BankCardViewModel

/**
 * 好友数量界面
 */
class BuddyPeopleNumberActivity : ScopedActivity() {

    private val vm by lazy {
        ViewModelProvider(this).get(BankCardViewModel::class.java)
    }

    private val detailAdapter = BuddyPeopleNumberAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buddy_pople_number)
        findViewById<TextView>(R.id.subject).text = getString(R.string.friends_number)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        subscribe()
    }

    override fun subscribe() {

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).adapter = detailAdapter
        // The empty layout only appears after isUseEmpty is set. It then shows whenever setList
        // receives an empty list.
        detailAdapter.setEmptyView(R.layout.layout_empty)
        detailAdapter.isUseEmpty = true

        // Only a refresh listener is registered here. The load-more animation can still be stopped
        // by the moreLoading observer below.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { vm.refresh() }
        vm.refreshing.observe(this) { b ->
            if (!b) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        }
        vm.moreLoading.observe(this) { b ->
            if (!b) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        vm.hasMore.observe(this) { b ->
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(b)
        }

        vm
            .userCommissionLogPage
            .observe(this, ApiObserver {
                detailAdapter.setList(it)
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which also gives the first load after onCreate.
        vm.refresh()
    }
}
