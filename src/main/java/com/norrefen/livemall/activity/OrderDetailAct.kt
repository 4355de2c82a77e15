/*
 * Shows one order's full details and the next actions allowed for it. The order arrives as a
 * parcelable "order" extra. subscribe asks OrderVm for fresh details, copies key fields back onto
 * that order, and fills the labels, express row, buttons, prices and payment text from the
 * response. onClick then branches on the copied status to pay, change the address, send a
 * reminder, confirm receipt, evaluate, or start or view a return. subscribe runs on create and
 * again on every restart, so the screen picks up changes made on the screens it opens.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Express
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.OrderVm
import java.math.RoundingMode
import java.text.DecimalFormat
import org.jetbrains.anko.startActivity

class OrderDetailAct : ScopedActivity(), View.OnClickListener {
    /**
     * Created lazily on first use and scoped to this activity through ViewModelProvider, so
     * subscribe and onClick share one instance.
     */
    private val vm by lazy { ViewModelProvider(this).get(OrderVm::class.java) }
    /**
     * Has no backing field: every access calls getParcelableExtra again. subscribe writes its
     * updates through this getter, and onClick reads status, type and backstatus through it.
     */
    private val order: Order
        get() = intent.getParcelableExtra("order")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_order_detail)
        findViewById<TextView>(R.id.subject).text = getString(R.string.order_detail)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        // The id is read at click time, so after a response arrives it is the id copied from the
        // latest details.
        findViewById<LinearLayout>(R.id.ll2).setOnClickListener {
            startActivity<ExpressAct>("orderid" to order.id)
        }
        subscribe()
    }

    /**
     * Reloads the details when returning from the pay, address, return or evaluate screens, any of
     * which can change status or backstatus.
     */
    override fun onRestart() {
        super.onRestart()
        subscribe()
    }

    override fun subscribe() {
        // Each response first copies id, status, backstatus, realprice (into goodprice), goodname,
        // thumb and spec onto the order that later clicks pass on, then redraws the page. The
        // subtotal is price times num computed as Float, formatted with two decimals and HALF_UP:
        // price "19.9" with num "3" shows 59.70. A blank express fee or coupon shows as 0.
        vm.getOrderDetail(order).observe(this, ApiObserver(onResponse = { order_detail ->
            order.id = order_detail.id
            order.status = order_detail.status
            order.backstatus = order_detail.backstatus
            order.goodprice = order_detail.realprice
            order.goodname = order_detail.goodname
            order.thumb = order_detail.thumb
            order.spec = order_detail.spec
            findViewById<TextView>(R.id.status).text = when (order_detail.status) {
                // The base label comes from status alone, and codes outside -1..5 get a fallback
                // label.
                0 -> "待付款"
                1 -> "待发货"
                2 -> "已发货"
                3 -> "交易成功"
                4 -> "交易完成"
                5 -> "交易关闭"
                -1 -> "交易失败"
                else -> "unknown"
            }
            if (order_detail.backstatus == 1) {
                // A pending refund (backstatus 1) replaces whatever status label was set above.
                findViewById<TextView>(R.id.status).text = "退款中"
            }
            if (order_detail.backstatus == 2 && order_detail.status != -1) {
                // A finished refund (backstatus 2) also replaces the label, except on status -1,
                // where the failure label stays. For example, status 2 with backstatus 2 shows the
                // refunded label.
                findViewById<TextView>(R.id.status).text = "已退款"
            }
            findViewById<ImageView>(R.id.sketch).setImageResource(
                if (order_detail.status == 0 || order_detail.status == 1 || order_detail.status == 2) R.mipmap.dyx49 else R.mipmap.dyx53)
            val express = Gson().fromJson(order_detail.expressinfo, Express::class.java)
            if (!express.data.isNullOrEmpty()) {
                // Only the first tracking entry is shown, with its context as the state and its
                // ftime as the detail.
                findViewById<TextView>(R.id.express_state).text = express.data!![0].context
                findViewById<TextView>(R.id.express_detail).text = express.data!![0].ftime
            } else when (order_detail.status) {
                // Without tracking data, status 1 shows awaiting-shipment text, status -1 hides
                // the express row and the detail view, and every other status shows a no-tracking
                // text.
                1 -> {
                    findViewById<TextView>(R.id.express_state).text = "待发货"
                    findViewById<TextView>(R.id.express_detail).text = ""
                }
                -1 -> {
                    findViewById<LinearLayout>(R.id.ll2).visibility = View.GONE
                    findViewById<TextView>(R.id.express_detail).visibility = View.GONE
                }
                else -> {
                    findViewById<TextView>(R.id.express_state).text = "暂无物流信息"
                    findViewById<TextView>(R.id.express_detail).text = ""
                }
            }
            when (order_detail.status) {
                // What opt1 and opt2 mean depends on status, and this must match onClick, which
                // dispatches on status rather than on the button text.
                0 -> {
                    findViewById<Button>(R.id.opt1).text = "付款"
                    findViewById<Button>(R.id.opt2).text = "改地址"
                }
                1 -> {
                    findViewById<Button>(R.id.opt1).text = "提醒发货"
                    // Any nonzero backstatus hides opt1 and relabels opt2 as a refund in progress.
                    // In that case onClick sends opt2 to the existing return's details instead of
                    // a new return.
                    findViewById<Button>(R.id.opt2).text = if (order_detail.backstatus == 0) "退款" else {
                        findViewById<Button>(R.id.opt1).visibility = View.GONE; "退款中" }
                    // opt2 is hidden when the refund has finished (backstatus 2) or when
                    // order.type is 3.
                    if (order_detail.backstatus == 2 || order.type == 3) findViewById<Button>(R.id.opt2).visibility = View.GONE
                }
                2 -> {
                    findViewById<Button>(R.id.opt1).text = "确认收货"
                    findViewById<Button>(R.id.opt2).text = if (order_detail.backstatus == 0) "退款" else {
                        findViewById<Button>(R.id.opt1).visibility = View.GONE; "退款中" }
                    if (order_detail.backstatus == 2 || order.type == 3) findViewById<Button>(R.id.opt2).visibility = View.GONE
                }
                3, 4 -> {
                    // Statuses 3 and 4 offer evaluation only while commentstatus is 0.
                    if (order_detail.commentstatus == 0) findViewById<Button>(R.id.opt1).text = "评价" else findViewById<Button>(R.id.opt1).visibility = View.GONE
                    findViewById<Button>(R.id.opt2).text = if (order_detail.backstatus == 0) "退款" else {
                        findViewById<Button>(R.id.opt1).visibility = View.GONE; "退款中" }
                    if (order_detail.backstatus == 2 || order.type == 3) findViewById<Button>(R.id.opt2).visibility = View.GONE
                }
                else -> {
                    // Status 5, -1 and unknown codes get no actions, and onClick has no branch for
                    // them either.
                    findViewById<Button>(R.id.opt1).visibility = View.GONE
                    findViewById<Button>(R.id.opt2).visibility = View.GONE
                }
            }
            findViewById<Button>(R.id.opt1).setOnClickListener(this)
            findViewById<Button>(R.id.opt2).setOnClickListener(this)
            findViewById<TextView>(R.id.name).text = order_detail.name
            findViewById<TextView>(R.id.phone).text = order_detail.mobile
            findViewById<TextView>(R.id.address).text = order_detail.address
            findViewById<TextView>(R.id.shop).text = order_detail.store_name
            Glide.with(this).load(order_detail.thumb).placeholder(R.mipmap.ic_good_default).centerCrop()
                .into(findViewById(R.id.thumb))
            findViewById<TextView>(R.id.goodname).text = order_detail.goodname
            findViewById<TextView>(R.id.description).text =
                if (order_detail.spec.isNullOrBlank()) "" else "尺寸：${order_detail.spec}"
            findViewById<TextView>(R.id.price).text = "￥${order_detail.price}"
            findViewById<TextView>(R.id.number).text = "x${order_detail.num}"
            val df = DecimalFormat("0.00")
            df.roundingMode = RoundingMode.HALF_UP
            findViewById<TextView>(R.id.price1).text = "￥${df.format(order_detail.price!!.toFloat() * order_detail.num!!.toInt())}"
            findViewById<TextView>(R.id.price2).text = "￥${if (order_detail.realexpressprice.isNullOrBlank()) "0" else order_detail.realexpressprice}"
            findViewById<TextView>(R.id.price3).text = "￥${if (order_detail.coupons.isNullOrBlank()) "0" else order_detail.coupons}"
            findViewById<TextView>(R.id.price4).text = "￥${order_detail.realprice}"
            findViewById<TextView>(R.id.type).text = "支付方式：${
                when (order_detail.paystatus) {
                    "0" -> "支付宝支付"
                    "1" -> "微信支付"
                    "2" -> "银联云闪付"
                    else -> ""
                }}"
            findViewById<TextView>(R.id.sn).text = "订单编号：${order_detail.orderid}"
            findViewById<TextView>(R.id.time).text = "创建时间：${order_detail.createtime}"
        }))
    }

    /**
     * Identifies the button by comparing v with the two buttons and reads order.status. Before the
     * first response arrives, it acts on the status that came in with the extra.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (order.status) {
            0 -> {
                if (v == findViewById<Button>(R.id.opt1)) {
                    // Payment is blocked while the address label filled from the response is
                    // empty. opt2 in this state opens AddressAct instead.
                    if (findViewById<TextView>(R.id.address).text.toString() == "") {
                        ToastUtil.toastShortMessage("您还没有添加收货地址，需要添加地址后才可以付款")
                        return
                    }
                    startActivity<PayAct>("order" to order)
                } else startActivity<AddressAct>("order" to order)
            }
            1 -> if (v == findViewById<Button>(R.id.opt1)) {
                // A successful reminder only shows a toast; nothing on the screen changes.
                vm.remind(order).observe(this, ApiObserver(onResponse = {
                    Toast.makeText(this, "提醒成功", Toast.LENGTH_SHORT).show()
                }))
            } else {
                // For opt2 in statuses 1 to 4, backstatus 0 starts a new return and any other
                // value opens the existing return's details.
                if (order.backstatus == 0) startActivity<ReturnPrepareAct>("order" to order)
                else startActivity<ReturnDetailAct>("order" to order)
            }
            2 -> if (v == findViewById<Button>(R.id.opt1)) {
                // Evaluation opens only after the receive call succeeds. The order passed along
                // still carries the old status until the next subscribe.
                vm.receive(order).observe(this, ApiObserver(onResponse = { startActivity<EvaluateAct>("order" to order) }))
            } else {
                if (order.backstatus == 0) startActivity<ReturnPrepareAct>("order" to order)
                else startActivity<ReturnDetailAct>("order" to order)
            }
            3, 4 -> {
                if (v == findViewById<Button>(R.id.opt1)) startActivity<EvaluateAct>("order" to order)
                else {
                    if (order.backstatus == 0) startActivity<ReturnPrepareAct>("order" to order)
                    else startActivity<ReturnDetailAct>("order" to order)
                }
            }
        }
    }
}
