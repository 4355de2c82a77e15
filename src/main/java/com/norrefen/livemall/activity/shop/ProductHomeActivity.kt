/*
 * Shows a store's summary screen: on create, on pull-to-refresh and on resuming after more than
 * five seconds stopped, it asks ProductVm for warehouse info and lets one shared ApiObserver fill
 * in the header. The header shows the avatar, the store name, the product count, the
 * pending-delivery and refund counts, and this and last month's sales. Those counts and an add
 * button open the product edit, product list and order screens, and onStop records the time that
 * onResume checks.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.WarehouseInfo
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.viewmodel.shop.ProductVm
import org.jetbrains.anko.startActivity

/**
 * 商品主页
 */
class ProductHomeActivity : BaseActivity(), View.OnClickListener {

    private val vm by lazy { ViewModelProvider(this).get(ProductVm::class.java) }

    /**
     * Every load path shares this observer; it ends the refresh animation first, then writes each
     * value and its label on two lines, e.g. goodsnum 12 shows 12 with 产品 below it.
     */
    private val warehouseInfoObserver =
            ApiObserver<WarehouseInfo>(onResponse = {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                GlideEngine.createGlideEngine().loadCircleImage(this, it.info.avatar, findViewById<ImageView>(R.id.avatar))
                findViewById<TextView>(R.id.name).text = it.info.store_name
                findViewById<TextView>(R.id.product).text = "${it.goodsnum}\n产品"
                findViewById<TextView>(R.id.delivering).text = "待发货\n${it.orderpay}"
                findViewById<TextView>(R.id.refunding).text = "待确认退款\n${it.orderrefund}"
                findViewById<TextView>(R.id.this_month).text = "本月\n￥${it.orderprice_curr}"
                findViewById<TextView>(R.id.last_month).text = "上月\n￥${it.orderprice_last}"
            })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_home)

        findViewById<TextView>(R.id.subject).text = getString(R.string.product)
        findViewById<FrameLayout>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.add).setOnClickListener(this)
        findViewById<TextView>(R.id.product).setOnClickListener(this)
        findViewById<TextView>(R.id.delivering).setOnClickListener(this)
        findViewById<TextView>(R.id.refunding).setOnClickListener(this)

        // Pull-to-refresh reloads through the same observer, whose response is what stops the
        // spinner.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            vm.getWarehouseInfo().observe(this, warehouseInfoObserver)
        }

        subscribe()
    }


    override fun subscribe() {
        vm.getWarehouseInfo().observe(this, warehouseInfoObserver)
    }

    /**
     * Uptime in ms at the last onStop; it stays 0 until the screen has first been stopped.
     */
    private var timestamp = 0L

    override fun onResume() {
        super.onResume()

        // Reloads only if more than 5000 ms of uptime passed since onStop, e.g. stopped at 100000
        // and resumed at 103000 skips, at 106000 reloads; while timestamp is 0 the check passes
        // once uptime exceeds five seconds.
        if (SystemClock.uptimeMillis() - timestamp > 5000) {
            vm.getWarehouseInfo().observe(this, warehouseInfoObserver)
        }
    }

    override fun onStop() {
        super.onStop()

        timestamp = SystemClock.uptimeMillis()
    }

    /**
     * Matches the clicked view by identity against fresh lookups of each registered view; the two
     * order counts open OrderActivity with different categories.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<FrameLayout>(R.id.back)) {
            finish()
        } else if (v == findViewById<TextView>(R.id.add)) {
            startActivity<ProductEditActivity>("opt" to "add")
        } else if (v == findViewById<TextView>(R.id.product)) {
            startActivity<ProductListActivity>("opt" to "edit")
        } else if (v == findViewById<TextView>(R.id.delivering)) {
            startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.DELIVERING)
        } else if (v == findViewById<TextView>(R.id.refunding)) {
            startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.SERVICE)
        }
    }
}
