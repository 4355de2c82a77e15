/*
 * Shows a paged coupon list with pull-to-refresh and load-more, and lets the user delete a coupon
 * from a swipe menu after confirming. onCreate ties the refresh layout to vm.refresh and
 * vm.loadMore, sets up the list, then calls subscribe before the first vm.refresh. subscribe turns
 * the view model's refreshing, loading and hasMore flags into refresh-layout state, and either
 * replaces or appends adapter data depending on the current page. A successful delete reloads the
 * list from the start page instead of removing one row.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CouponDeleteAdapter
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.ConfirmDialog
import com.norrefen.livemall.util.DensityUtils
import com.norrefen.livemall.util.LogUtil
import com.norrefen.livemall.viewmodel.shop.CouponVm
import com.norrefen.livemall.widget.DeleteConfirmDialog
import com.norrefen.livemall.widget.SpaceItemDecoration
import com.norrefen.livemall.widget.swipe.SwipeView

class CouponInvalidActivity : BaseActivity() {
    internal val vm by lazy { ViewModelProvider(this, CouponVm.CouponVmFactory(1)).get(CouponVm::class.java) }

    private val adapter = CouponDeleteAdapter()

    /**
     * Set when a delete is confirmed from the swipe menu; the separate confirmDialog callback also
     * reads it, with !!.
     */
    var selCoupon: Coupon? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)

        val title = findViewById<TextView>(R.id.subject)
        title.text = getString(R.string.coupon)
        val back = findViewById<FrameLayout>(R.id.back)
        back.setOnClickListener {
            this@CouponInvalidActivity.finish()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            vm.refresh()
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            vm.loadMore()
        }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<RecyclerView>(R.id.list).background = getDrawable(R.color.defaultBgColor)
        // Shown by the adapter whenever its data list is empty, e.g. after a refresh returns no
        // coupons.
        adapter.setEmptyView(R.layout.layout_coupon_empty)

        findViewById<RecyclerView>(R.id.list).addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(this, 10f)))

        adapter.apply {
            addChildClickViewIds(R.id.tv_usb_delete)
            // position indexes the adapter's current data list; it is read again only when the
            // user confirms.
            setOnItemChildClickListener { _, view, position ->
                SwipeView.closeMenu(view)
                val deleteDialog = DeleteConfirmDialog(this@CouponInvalidActivity)
                deleteDialog.show(object : DeleteConfirmDialog.OnClickListener {
                    override fun onConfirmlClick() {
                        // Read at confirm time, so the coupon is whatever sits at that position
                        // when the dialog is accepted.
                        selCoupon = data[position]
                        // On success the list is refreshed from the start page, which routes
                        // through subscribe's replace branch.
                        vm.delectCoupon(selCoupon!!.id).observe(this@CouponInvalidActivity, ApiObserver(onResponse = {
                            LogUtil.d("${selCoupon!!.couponName}已删")
                            SwipeView.closeMenu(view)
                            vm.refresh()
                            Toast.makeText(this@CouponInvalidActivity, "删除成功", Toast.LENGTH_SHORT).show()
                        }))

                    }

                    override fun onCancelClick() {
                        println("onCancelClick")
                        SwipeView.closeMenu(view)
                    }
                })
            }
        }
        var grant = findViewById<Button>(R.id.grant)
        // The grant button is hidden on this screen.
        grant.visibility = View.GONE
        // Observers are registered before the first load starts.
        subscribe()
        vm.refresh()

        // onDismiss reloads the list whether the dialog was confirmed or cancelled, since both
        // paths call dismiss.
        confirmDialog.showNormalDialog(this,object : ConfirmDialog.OnCallListener{
            override fun onConfirm() {
                vm.delectCoupon(selCoupon!!.id).observe(this@CouponInvalidActivity, ApiObserver(onResponse = {
                    LogUtil.d("${selCoupon!!.couponName}已删")
                }))
                confirmDialog.dismiss()
            }

            override fun onCancel() {
                confirmDialog.dismiss()
            }

            override fun onDismiss() {
                vm.refresh()
            }

        })
    }

    /**
     * Although declared after onCreate, property initializers run at construction, so it is ready
     * when onCreate uses it.
     */
    val confirmDialog = ConfirmDialog()

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            // Only a false value stops the refresh animation; true is ignored.
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        })
        vm.hasMore.observe(this, Observer {
            // Load-more is enabled or disabled to match whether the view model reports further
            // pages.
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })

        vm.couponPage.observe(this, ApiObserver(
                onResponse = {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        adapter.addData(it)
                    } else {
                        adapter.setList(it)
                    }
                }
        ))
    }

}
