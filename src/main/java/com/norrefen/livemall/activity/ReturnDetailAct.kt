/*
 * Shows one return request for the order passed in the intent under "order". Each onResume reloads
 * the detail through ReturnVm, fills the status, address, goods, reason and photo views, and
 * stores the result on the root view's tag. The cancel button asks the view model to cancel and
 * closes the screen, and the logistics button opens ReturnNoAct with the order and that stored
 * detail.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.PhotoAdapter2
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ReturnVm
import com.norrefen.livemall.widget.GridItemDecoration

import org.jetbrains.anko.contentView
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ReturnDetailAct : ScopedActivity() {
    /**
     * ViewModelProvider(this) returns the same ReturnVm across configuration changes; lazy defers
     * the lookup until a click or onResume first needs it.
     */
    private val vm by lazy { ViewModelProvider(this).get(ReturnVm::class.java) }

    /**
     * A getter rather than a stored value, so the extra is read from the intent on every access.
     */
    private val order get() = intent.getParcelableExtra<Order>("order")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_return_detail)
        findViewById<TextView>(R.id.subject).text = getString(R.string.return_detail)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        // finish is called from ApiObserver's onResponse callback, so the screen closes only
        // through that path.
        findViewById<TextView>(R.id.cancel).setOnClickListener { vm.cancel(order.id).observe(this, ApiObserver(onResponse = { finish() })) }
        // The tag is filled only after the first detail load returns, so a tap before then passes
        // null as "info".
        findViewById<TextView>(R.id.logistics).setOnClickListener { startActivity<ReturnNoAct>("order" to order, "info" to contentView?.tag) }
    }

    override fun onResume() {
        super.onResume()
        // Fetching in onResume reloads the detail each time the screen returns to the foreground,
        // for example after ReturnNoAct closes.
        vm.getReturnDetail(order.id).observe(this, ApiObserver(onResponse = {
            // The loaded detail is kept on the root view's tag for the logistics screen
            contentView?.tag = it
            if (it.isshowexpress) {
                // isshowexpress true means the return passed review and the buyer must ship the
                // goods back.
                findViewById<TextView>(R.id.tv1).text = "请寄件并填写物流信息"
                findViewById<TextView>(R.id.state).text = "审核通过，请在7天内寄回退货商品并填写物流单号"
                // isedit picks the "change" label over the "fill in" label for the tracking-number
                // button.
                findViewById<TextView>(R.id.logistics).text = if (it.isedit) "修改物流单号" else "填写物流单号"
            } else {
                // Before review, the state line and the logistics button are hidden.
                findViewById<TextView>(R.id.tv1).text = "等待卖家审核"
                findViewById<TextView>(R.id.state).visibility = View.GONE
                findViewById<TextView>(R.id.logistics).visibility = View.GONE
            }
            findViewById<TextView>(R.id.address1).text = it.name + "   " + it.mobile
            findViewById<TextView>(R.id.address2).text = it.address
            Glide.with(this).load(it.thumb).placeholder(R.mipmap.ic_good_default).centerCrop().into(findViewById<ImageView>(R.id.image))
            findViewById<TextView>(R.id.name).text = it.goodname
            findViewById<TextView>(R.id.description).text = "尺寸：${it.spec}"
            findViewById<TextView>(R.id.price).text = "￥${it.price}"
            findViewById<TextView>(R.id.num).text = "x${it.num}"
            findViewById<TextView>(R.id.cause).text = it.reason
            findViewById<TextView>(R.id.detail).text = it.text
            findViewById<RecyclerView>(R.id.photo).layoutManager = GridLayoutManager(this, 3)
            if (findViewById<RecyclerView>(R.id.photo).itemDecorationCount == 0) findViewById<RecyclerView>(R.id.photo).addItemDecoration(GridItemDecoration.Builder(this).size(dip(8)).build())
            findViewById<RecyclerView>(R.id.photo).adapter = PhotoAdapter2().apply { setList(it.imgs.orEmpty().split(",").filter { img -> img.isNotBlank() }) }
        }))
    }
}
