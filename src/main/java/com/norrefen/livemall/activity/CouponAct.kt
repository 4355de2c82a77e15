/*
 * Shows a paged coupon list with pull-to-refresh and load-more. Swipe gestures call the view
 * model's refresh or loadMore. Observers turn its refreshing, moreLoading and hasMore flags into
 * indicator and gesture state. couponPage results either replace the list or are appended to it.
 * subscribe is called before the first vm.refresh.
 */
package com.norrefen.livemall.activity

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.CouponAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.CouponVm

import kotlinx.android.synthetic.main.act_coupon.*

class CouponAct : ScopedActivity() {
    private val adapter = CouponAdapter()
    private val vm by lazy {
        ViewModelProvider(this)[CouponVm::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coupon)
        subject.text = getString(R.string.coupon)
        back.setOnClickListener { finish() }
        list.layoutManager = LinearLayoutManager(this)
        // A vertical divider with a custom drawable. The !! fails fast if the drawable cannot be
        // loaded.
        list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).also {
            it.setDrawable(getDrawable(R.drawable.ic_vertical_decoration)!!)
        })
        list.adapter = adapter
        refresh.setOnRefreshListener {
            vm.refresh()
        }
        refresh.setOnLoadMoreListener {
            vm.loadMore()
        }
        subscribe()
        // Starts the first page load after the observers are registered.
        vm.refresh()
    }

    override fun subscribe() {
        vm.refreshing.observe(this) {
            // The indicator stops only when the flag turns false, which means the request has
            // ended.
            if (!it) {
                refresh.finishRefresh()
            }
        }
        vm.moreLoading.observe(this) {
            if (!it) {
                refresh.finishLoadMore()
            }
        }
        vm.hasMore.observe(this) {
            // When the view model reports no more pages, the load-more gesture is turned off.
            refresh.setEnableLoadMore(it)
        }
        vm.couponPage.observe(this, ApiObserver {
            // The first page replaces the list, later pages are appended
            if (vm.page.value == vm.startPage) {
                adapter.setList(it)
            } else {
                adapter.addData(it)
            }
        })
    }
}
