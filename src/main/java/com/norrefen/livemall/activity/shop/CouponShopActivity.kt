/*
 * Shows a coupon list in the same way as the resource-selectable screen, without passing a
 * merchant id. Only the center page LiveData feeds the list. onCreate wires the refresh layout and
 * list to CouponVm, runs subscribe, and then requests the first page. Tapping an item's receive
 * button claims that coupon, and success reloads the list.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CouponShopAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.viewmodel.shop.CouponVm

class CouponShopActivity : BaseActivity(){

    /**
     * Scoped to this activity, so its page state survives configuration changes. It is built on
     * first use in onCreate.
     */
    private val vm: CouponVm by lazy { ViewModelProvider(this, CouponVm.CouponVmFactory(0)).get(CouponVm::class.java) }


    private val adapter = CouponShopAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_shop)
        findViewById<TextView>(R.id.subject).text="领券中心"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        // Each gesture delegates to the view model. The spinners are stopped only when the
        // observers in subscribe see the matching flag turn false.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {vm.refresh() }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { vm.loadMore() }
        findViewById<RecyclerView>(R.id.list).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<RecyclerView>(R.id.list).background = getDrawable(R.color.defaultBgColor)
        adapter.setEmptyView(R.layout.layout_coupon_empty)
        // Observers are attached before the first refresh is requested.
        subscribe()
        vm.refresh()
        // Restricts the child-click listener to the receive button.
        adapter.addChildClickViewIds(R.id.tv_cg_receive)
        adapter.setOnItemChildClickListener(object :OnItemChildClickListener{
            override fun onItemChildClick(
                quickAdapter: BaseQuickAdapter<*, *>,
                childView: View,
                position: Int
            ) {
                // The mask is shown for every item, with no isSlow check. It stays up until
                // onChanged receives the response.
                loadingMask.show()
                val data = adapter.data[position]!!
                val couponId = data.id
                // Each tap creates a separate request LiveData and observer, bound to this
                // activity's lifecycle.
                vm.memberGetCouponList(couponId).observe(this@CouponShopActivity,object : Observer<ApiResponse<Any>>{
                    override fun onChanged(t: ApiResponse<Any>) {
                        loadingMask.dismiss()
                        // Code 200 triggers a reload from the first page. Any other code shows the
                        // server's msg.
                        if(t.code == 200){
                            Toast.makeText(this@CouponShopActivity,"领取优惠券成功",Toast.LENGTH_SHORT).show()
                            vm.refresh()
                        }else{
                            Toast.makeText(this@CouponShopActivity,t.msg!!,Toast.LENGTH_SHORT).show()
                        }

                    }

                })

            }
        })
    }

    /**
     * Binds the view model's loading flags to the refresh layout, and the couponCenterPage results
     * to the adapter.
     */
    override fun subscribe() {

        vm.refreshing.observe(this, Observer{
            if(!it){
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        })

        vm.moreLoading.observe(this, Observer{
            if(!it){
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        })

        // When this is false, the load-more gesture is disabled and loadMore is not called again.
        vm.hasMore.observe(this, Observer{
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        // Replaces the list when page equals startPage, as after a refresh, and appends for every
        // later page.
        vm.couponCenterPage.observe(this,ApiObserver( onResponse = {
            if(vm.page.value != vm.startPage){
                adapter.addData(it)
            }else{
                adapter.setList(it)
            }
        }) )
    }
}
