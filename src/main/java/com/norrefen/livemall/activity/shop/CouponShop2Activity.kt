/*
 * Shows a pull-to-refresh, pageable list of coupons for the merchant id passed in the intent, and
 * lets the user claim one by tapping its receive button. onCreate hands merchId to CouponVm, wires
 * the refresh layout and the list to the view model, runs subscribe, and then asks for the first
 * page. subscribe links the view model's loading flags to the refresh layout and its page LiveData
 * to the adapter. The resource extra chooses which page LiveData fills the list. A successful
 * claim reloads the list from its first page.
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

class CouponShop2Activity : BaseActivity(){

    /**
     * Created on first use. ViewModelProvider scopes it to this activity, so it outlives
     * configuration changes and keeps its page state.
     */
    private val vm: CouponVm by lazy { ViewModelProvider(this, CouponVm.CouponVmFactory(0)).get(CouponVm::class.java) }

    private val adapter = CouponShopAdapter()

    /**
     * Read from the intent on every access. It is 0 when the extra is missing.
     */
    private val merchId:Long
        get() {
            return intent.getLongExtra("merchId", 0);
        }
    /**
     * A value of 1 makes subscribe show couponOrderShopPage. Any other value, including 0 when the
     * extra is missing, shows couponCenterPage.
     */
    private val resource:Int
        get() {
            return intent.getIntExtra("resource", 0);
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_shop)
        // Assigned before subscribe and the first vm.refresh are run.
        vm.merchId = merchId
        findViewById<TextView>(R.id.subject).text="领券中心"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        // The spinners started by these gestures are stopped by the refreshing and moreLoading
        // observers in subscribe.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {vm.refresh() }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { vm.loadMore() }
        findViewById<RecyclerView>(R.id.list).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<RecyclerView>(R.id.list).background = getDrawable(R.color.defaultBgColor)
        // Shown by the adapter whenever its data list is empty.
        adapter.setEmptyView(R.layout.layout_coupon_empty)
        subscribe()
        vm.refresh()
        // Only taps on this child view reach the item-child listener below.
        adapter.addChildClickViewIds(R.id.tv_cg_receive)
        adapter.setOnItemChildClickListener(object :OnItemChildClickListener{
            override fun onItemChildClick(
                quickAdapter: BaseQuickAdapter<*, *>,
                childView: View,
                position: Int
            ) {
                val data = adapter.data[position]!!
                val couponId = data.id
            // Only items whose isSlow is 1 start a claim. For any other value the tap is ignored
            // and no mask is shown.
            if (data.isSlow == 1){
                loadingMask.show()
                // Each tap starts a new call and adds a new observer, bound to this activity's
                // lifecycle.
                vm.memberGetCouponList(couponId).observe(this@CouponShop2Activity,object : Observer<ApiResponse<Any>>{
                    override fun onChanged(t: ApiResponse<Any>) {
                        loadingMask.dismiss()
                        loadingMask.dismiss()
                        // On code 200 the list reloads from its first page, so it reflects the
                        // claim. Any other code shows the server message.
                        if(t.code == 200){
                            Toast.makeText(this@CouponShop2Activity,"领取优惠券成功",Toast.LENGTH_SHORT).show()
                            vm.refresh()
                        }else{
                            Toast.makeText(this@CouponShop2Activity,t.msg!!,Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
            }
        })
    }

    /**
     * A false value in refreshing or moreLoading ends the matching spinner. hasMore turns
     * load-more on or off.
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
        vm.hasMore.observe(this, Observer{
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        // When the page number equals startPage, as it does after a refresh, the list is replaced.
        // Any later page is appended, so page startPage+1 adds its coupons below the first page.
        if(resource == 1){
            vm.couponOrderShopPage.observe(this,ApiObserver( onResponse = {
                if(vm.page.value != vm.startPage){
                    adapter.addData(it)
                }else{
                    adapter.setList(it)
                }
            }) )
        }else{
            vm.couponCenterPage.observe(this,ApiObserver( onResponse = {
                if(vm.page.value != vm.startPage){
                    adapter.addData(it)
                }else{
                    adapter.setList(it)
                }
            }) )
        }

    }
}
