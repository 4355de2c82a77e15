/*
 * Shows a paged, pull-to-refresh goods list from a GoodVm and, for a logged-in user, a coupon
 * button. In onCreate, a coupon-status request decides whether tv_go is shown and stores the
 * coupon price. Tapping tv_go opens a CouponDialog whose actions either claim the coupon or open
 * CouponPersonActivity. subscribe binds the refresh and load-more gestures and the view model's
 * LiveData to the list, then starts the first load. onResume triggers no reload.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.activity.shop.CouponPersonActivity
import com.norrefen.livemall.adapter.EventGoodsAdapter
import com.norrefen.livemall.entity.Goods
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.GoodVm
import com.norrefen.livemall.viewmodel.GoodVmFactory
import com.norrefen.livemall.widget.CouponDialog
import kotlinx.android.synthetic.main.act_event.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class EventAct:ScopedActivity() {
    private val eventGoodsAdapter = EventGoodsAdapter()
    private val vm by lazy {
        ViewModelProvider(this, GoodVmFactory(0L)).get(GoodVm::class.java)
    }
    /**
     * Holds the coupon amount passed to the dialog as text; it stays 0 until a status response
     * with status 1 sets it.
     */
    var price = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_event)
        iv_back.setOnClickListener {
            finish()
        }
        tv_go.setOnClickListener {
            CouponDialog(this@EventAct).show(price.toString(), object : CouponDialog.OnClickListener {
                override fun onUseClick() {
                    // The result code maps to a toast: 200 means claimed, 501 means already
                    // claimed, and any other code means failure.
                    RetrofitHelper.service.getNewCoupon(AppData.user!!.userid).observe(this@EventAct) {
                        println("it->${it.toString()}")
                        if (it.code == 200){
                            toast("领取成功,请在优惠中心查收")
                        }else if (it.code == 501){
                            toast("新人券不可重复领取")
                        }else{
                            toast("领取失败请稍后再试")
                        }
                    }
                }

                override fun onCloseClick() {
                    println("onCloseClick")

                }

                override fun onGoClick() {
                    startActivity<CouponPersonActivity>()
                }
            })
        }
        // With no user, no status request is made, so tv_go keeps its layout visibility and price
        // stays 0.
        if (AppData.user!=null){
            RetrofitHelper.service.isEjectCoupon(AppData.user!!.userid).observe(this){ its ->
                if (its.code == 200){
                    // A null data value throws inside the try and is only printed, which leaves
                    // tv_go and price unchanged.
                    try {
                        if (its.data!!.status == 1){
                            price = its.data!!.price
                            AppData.price = price.toString()
                            tv_go.visibility = View.VISIBLE
                        }else{
                            tv_go.visibility = View.GONE
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        }

        subscribe()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun subscribe() {
        super.subscribe()
        // 下拉刷新
        refresh.setOnRefreshListener {
            vm.refresh()
        }

        // 加载更多
        refresh.setOnLoadMoreListener {
            vm.loadMore()
        }

        // 初始化list-view
        list.layoutManager = LinearLayoutManager(this)
        // 设置adapter
        list.adapter = eventGoodsAdapter.apply {
            setEmptyView(R.layout.layout_empty)
            isUseEmpty = true
        }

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

        // eventGoodPage
        vm.eventGoodPage.observe(this, ApiObserver<ArrayList<Goods>> {
            eventGoodsAdapter.setList(it)
            // Reapplies 8 dp of horizontal padding after each page update.
            list.setPadding(dip(8),0,dip(8),0)
        })

        // Reads the clicked item from the adapter's current data, so position indexes the list
        // most recently set.
        eventGoodsAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<GoodActs>(
                "id" to eventGoodsAdapter.data[position].goodid.toString(),
                "name" to eventGoodsAdapter.data[position].name.toString(),
                "source" to 1,
                "merId" to 363
            )
        }
        // This is the only load not started by a gesture, and it runs once, because subscribe is
        // called once from onCreate.
        vm.refresh()
    }
}
