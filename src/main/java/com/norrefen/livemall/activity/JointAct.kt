/*
 * Shows the details of one order passed in the launching intent. The order's id goes through
 * JointDetailVmFactory to build the view model. When the detail arrives, the observer fills the
 * status, product, price and time views and wires the contact and check buttons. It also fills the
 * lot list and assigns the detail's imid to order.merchimid.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.JointDetailAdapter
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.JointDetailVm
import com.norrefen.livemall.viewmodel.JointDetailVmFactory
import org.jetbrains.anko.startActivity

class JointAct : ScopedActivity()
{
    /**
     * Lazy creation means order is first read when subscribe touches vm, after onCreate has
     * started, so the intent is already available.
     */
    private val vm: JointDetailVm by lazy { ViewModelProvider(this, JointDetailVmFactory(order.id))[JointDetailVm::class.java] }
    /**
     * Custom getter: every access reads the "order" extra from the intent again instead of caching
     * it.
     */
    val order: Order get() = intent.getParcelableExtra("order")

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_joint_detail)

        findViewById<TextView>(R.id.subject).text = getString(R.string.order_detail)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        subscribe()
    }

    override fun subscribe()
    {
        vm.detail.observe(this, ApiObserver {
            // Status arrives as a string code from "0" to "5" or "-1"; any other value, including
            // null, falls to "unknown".
            findViewById<TextView>(R.id.state).text = when(it.status) {
                "0" -> "待付款"
                "1" -> "待发货"
                "2" -> "已发货"
                "3" -> "交易成功"
                "4" -> "交易完成"
                "5" -> "交易关闭"
                "-1" -> "交易失败"
                else -> "unknown"
            }

            Glide.with(this).load(it.thumb).placeholder(R.mipmap.ic_good_default).centerCrop().into(findViewById<ImageView>(R.id.thumb))

            findViewById<TextView>(R.id.shop).text = it.merchname
            findViewById<TextView>(R.id.name).text = it.name
            findViewById<TextView>(R.id.material).text = it.material
            findViewById<TextView>(R.id.number).text = "${it.lotsno}号签"
            // The lot-number text is always set, but the view is hidden when lotsno is null, blank
            // or exactly "0"; for example "12" shows and "0" hides.
            findViewById<TextView>(R.id.number).visibility = if (it.lotsno.isNullOrBlank() || it.lotsno == "0") View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.price_).text = "￥${it.price}"
            // A null finishtime leaves only the label prefix, not the word "null".
            findViewById<TextView>(R.id.time).text = "成交时间：${it.finishtime ?: ""}"

            // ImAct gets "type" set to "order" together with the order, so the chat opens in an
            // order context.
            findViewById<Button>(R.id.contact).setOnClickListener { startActivity<ImAct>("type" to "order", "order" to order) }
            findViewById<Button>(R.id.check).setOnClickListener { Toast.makeText(this, "查看订单", Toast.LENGTH_SHORT).show() }

            findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.list).addItemDecoration(
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                    // The !! asserts that the divider drawable resource exists; a null result
                    // would throw here.
                    setDrawable(getDrawable(R.drawable.ic_vertical_decoration)!!)
                }
            )

            findViewById<RecyclerView>(R.id.list).adapter = JointDetailAdapter().apply { setList(it.lotinfo) }

            // imid comes from the fetched detail because the order passed in the intent is not
            // where this screen gets the merchant's chat id.
            order.merchimid = it.imid
        })
    }
}
