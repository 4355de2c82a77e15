/*
 * Lists the user's own coupons in a paged screen with pull-to-refresh. onCreate sets up the list
 * with 10dp item spacing and a coupon empty view, registers the observers through subscribe and
 * then requests the first page. subscribe keeps the refresh layout's spinners and load-more switch
 * in step with the view model's flags, and fills the adapter from newCenterPage.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CouponPersonAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.DensityUtils
import com.norrefen.livemall.viewmodel.shop.CouponVm
import com.norrefen.livemall.widget.SpaceItemDecoration

class CouponPersonActivity : BaseActivity() {

    /**
     * Built lazily with the same factory argument as the order screen and scoped to this activity.
     */
    private val vm by lazy {
        ViewModelProvider(
            this,
            CouponVm.CouponVmFactory(1)
        ).get(CouponVm::class.java)
    }

    private val adapter = CouponPersonAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_person)

        findViewById<TextView>(R.id.subject).text = getString(R.string.coupon)

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { vm.refresh() }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { vm.loadMore() }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<RecyclerView>(R.id.list).background =
            getDrawable(R.color.defaultBgColor)

        adapter.setEmptyView(R.layout.layout_coupon_empty)
        findViewById<RecyclerView>(R.id.list).addItemDecoration(
            SpaceItemDecoration(
                DensityUtils.dp2px(
                    this,
                    10f
                )
            )
        )
        //订阅数据
        subscribe()

        // The first page is requested after subscribe, so newCenterPage and the loading flags
        // already have observers.
        vm.refresh()
    }

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        })

        vm.moreLoading.observe(this, Observer {
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        })

        //是否显示上拉加载更多
        vm.hasMore.observe(this, Observer {
            // A false value turns off pull-up loading once no further pages remain.
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })


        vm.newCenterPage.observe(this, ApiObserver(onResponse = {
            if (vm.page.value == vm.startPage) {
                // A page equal to startPage marks a fresh load, so the old list is replaced. Any
                // later page is appended to the coupons already shown.
                adapter.setList(it)
            } else {
                adapter.addData(it)
            }
        }))

    }
}
