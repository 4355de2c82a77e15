/*
 * Shows a paged list of coupons for an order and returns the chosen one to the caller. onCreate
 * copies the order details from the launching intent into CouponVm, links pull-to-refresh and
 * load-more to the view model, calls subscribe and then loads the first page. subscribe mirrors
 * the view model's loading flags onto the refresh layout and, when source is 1, fills the list and
 * lets a tapped coupon close the screen. Both exits set result code 1000 with couponValue and
 * couponId extras.
 */
package com.norrefen.livemall.activity.shop

import android.content.Intent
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
import com.norrefen.livemall.adapter.CouponNewAdapter
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.CouponVm

class CouponOrderActivity : BaseActivity() {

    /**
     * Created on first use and scoped to this activity, so the fields set in onCreate stay on the
     * same instance that refresh and loadMore use.
     */
    private val vm by lazy {
        ViewModelProvider(
            this,
            CouponVm.CouponVmFactory(1)
        ).get(CouponVm::class.java)
    }

    private val adapter = CouponNewAdapter()

    private var selCoupon: Coupon? = null

    /**
     * When an extra is missing these fall back to 0, so the view model receives 0 for it.
     */
    private fun getMerchId() = intent.getLongExtra("merchId", 0)

    private fun getProductType() = intent.getIntExtra("productType", 0)

    private fun getGoodsType() = intent.getIntExtra("goodsType", 0)

    private fun getProductPrice() = intent.getStringExtra("productPrice")

    private fun getSource() =  intent.getIntExtra("source", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_order)
        // The order details are assigned before the vm.refresh() call at the end of onCreate.
        vm.merchId = getMerchId()
        vm.productType = getProductType()
        vm.goodsType = getGoodsType()
        vm.productPrice = getProductPrice()

        println("productPrice->${getProductPrice()}")

        findViewById<TextView>(R.id.subject).text = getString(R.string.coupon)

        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { vm.refresh() }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { vm.loadMore() }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<RecyclerView>(R.id.list).background =
            getDrawable(R.color.defaultBgColor)

        adapter.setEmptyView(R.layout.layout_empty)
        //订阅数据
        subscribe()

        vm.refresh()


        // Return without a coupon
        findViewById<TextView>(R.id.tv_co_nouse).setOnClickListener {
            // Code 1000 with couponValue 0 and an empty couponId means no coupon is used. The tap
            // handler in subscribe uses the same code and keys.
            setResult(1000, Intent().apply {
                putExtra("couponValue", 0)
                putExtra("couponId", "")
            })
            finish()
        }

    }

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            // Only a false value stops the spinner, so the refresh animation ends once the view
            // model reports that the load is over.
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
            // When hasMore is false, pull-up is disabled, so loadMore can no longer be triggered
            // after the last page.
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })



                // When source is not 1, no list observer or tap handler is registered here.
                if (getSource() == 1) {
                    //提交订单获取优惠券数据
                    vm.couponSubmitPage.observe(this, ApiObserver(onResponse = {
                        if (vm.page.value == vm.startPage) {
                            // Reaching the start page means a fresh load, such as after a
                            // pull-to-refresh, so the list is replaced. Any later page is
                            // appended.
                            adapter.setList(it)
                        } else {
                            adapter.addData(it)
                        }

                    }))

                    // The handler below fires only for taps on the tv_icn_07 child view, and
                    // position selects that row's coupon in adapter.data.
                    adapter.addChildClickViewIds(R.id.tv_icn_07)
                    adapter.setOnItemChildClickListener { _, _, position ->
                        setResult(1000, Intent().apply {
                            putExtra("couponValue",  adapter.data[position].couponValue)
                            putExtra("couponId",  adapter.data[position].id)
                        })
                        finish()
                    }

                }
    }
}
