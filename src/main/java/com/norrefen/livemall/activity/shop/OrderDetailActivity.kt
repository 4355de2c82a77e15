/*
 * Shows one shop order and lets the merchant ship it or act on a refund request. onCreate and
 * onRestart both call subscribe, which loads the order detail through OrderVm and fills the
 * status, logistics, address, goods and price views. When backstatus is 1, subscribe then loads
 * the refund record and swaps the order-info panel for the refund panel. subscribe gives the two
 * buttons opt1 and opt2 string tags, and onClick acts on whichever tag the clicked view carries.
 * The deliver popup gets its courier from companyPopup, which writes the chosen ExpressCompany
 * into the company field's text and tag.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.ExpressAct
import com.norrefen.livemall.adapter.CompanyAdapter
import com.norrefen.livemall.adapter.PhotoAdapter2
import com.norrefen.livemall.entity.Express
import com.norrefen.livemall.entity.ExpressCompany
import com.norrefen.livemall.entity.PayRequest
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.entity.shop.Refund
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.OrderVm
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.math.RoundingMode
import java.text.DecimalFormat

class OrderDetailActivity : BaseActivity(), View.OnClickListener {

    val vm by lazy { ViewModelProvider(this).get(OrderVm::class.java) }

    /**
     * Built on the first "deliver" click. Building it also assigns the lateinit company field, so
     * nothing may read company before this popup exists.
     */
    private val deliverPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            val contentView = layoutInflater.inflate(R.layout.layout_deliver, null)

            //数据绑定
            company = contentView.findViewById<TextView>(R.id.company)

            val sn = contentView.findViewById<EditText>(R.id.sn)


            // The courier list is fetched only while the adapter is still empty, so later clicks
            // reuse the rows already loaded.
            company.setOnClickListener {
                if (companyAdapter.data.isEmpty()) {
                    vm.expressCompany.observe(this@OrderDetailActivity, ApiObserver {
                        companyAdapter.setList(it.list)
                    })
                }
                // The opt1 view only supplies a window token here; the popup itself is placed at
                // the bottom of the screen.
                companyPopup.showAtLocation(findViewById<View>(R.id.opt1), Gravity.BOTTOM, 0, 0)
            }

            // The tracking number is checked before the courier. A non-blank company text means
            // companyPopup's item click has also set the tag, which is what makes the cast below
            // hold.
            contentView.findViewById<View>(R.id.submit).setOnClickListener {
                if (sn.text.isNullOrBlank()) {
                    Toast.makeText(this@OrderDetailActivity, "请填写物流单号", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (company.text.isNullOrBlank()) {
                    Toast.makeText(this@OrderDetailActivity, "请选择物流公司", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val c = company.tag as ExpressCompany
                // On success the popup closes and the whole activity finishes, so the shipped
                // order is not shown again here.
                vm.deliver(order.id, sn.text.toString(), c.id, c.name, c.express)
                    .observe(this@OrderDetailActivity, ApiObserver {
                        dismiss()
                        finish()
                    })
            }
            // Undoes the isDimmed(true) that onClick applies before showing this popup.
            setOnDismissListener { isDimmed(false) }
            this@apply.contentView = contentView
        }
    }

    /**
     * Assigned only while deliverPopup is being built; companyPopup writes into it after the
     * merchant picks a courier.
     */
    lateinit var company: TextView

    /**
     * Shared by both popups: deliverPopup checks its data to decide whether to fetch, and
     * companyPopup displays it.
     */
    val companyAdapter = CompanyAdapter()

    /**
     * Reuses the return layout with its title replaced. It is only opened from the company field
     * inside deliverPopup, so company is already assigned when an item is picked.
     */
    private val companyPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            val contentView = layoutInflater.inflate(R.layout.layout_return, null)

            //数据绑定
            contentView.findViewById<View>(R.id.close).setOnClickListener {
                dismiss()
            }

            contentView.findViewById<TextView>(R.id.des).text = "选择快递"

            val list = contentView.findViewById<RecyclerView>(R.id.list).apply {
                layoutManager = LinearLayoutManager(this@OrderDetailActivity)

            }

            companyAdapter.setOnItemClickListener { _, _, position ->
                company.text = companyAdapter.data[position].name.toString()
                // The whole ExpressCompany is kept in the tag because submit needs its id, name
                // and express values, not just the shown name.
                company.tag = companyAdapter.data[position]
                dismiss()
            }



            list.adapter = companyAdapter
            this@apply.contentView = contentView
        }
    }

    /**
     * Every access calls getParcelableExtra on the launching intent again.
     */
    val order
        get() = intent.getParcelableExtra<Order>("order")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        findViewById<TextView>(R.id.subject).text = getString(R.string.order_detail)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        // Opens logistics tracking for this order, passing whatever tag ll2 carries as the type.
        findViewById<LinearLayout>(R.id.ll2).setOnClickListener {
            startActivity<ExpressAct>(
                "orderid" to order.id,
                "type" to ll2.tag
            )
        }
        subscribe()

    }

    /**
     * Reloads everything on return from another screen such as ExpressAct. Each call observes
     * fresh LiveData returned by the view model.
     */
    override fun onRestart() {
        super.onRestart()
        subscribe()
    }

    override fun subscribe() {
        vm.getOrderDetail(order).observe(this, ApiObserver {
            order.realpayprice = it.realprice

            // Base text comes from status; the two backstatus checks below can overwrite it.
            status.text = when (it.status) {
                -1 -> "交易失败"
                0 /*待付款*/ -> "待付款"
                1 /*待发货*/ -> "待发货"
                2 /*运送中*/ -> "已发货"
                3 /*完成*/ -> "交易成功"
                4 /*完成*/ -> "交易完成"
                5 /*取消*/ -> "交易关闭"
                else -> "unknown"
            }

            if (it.backstatus == 1) {
                status.text = "退款中"
            }

            // A failed trade (-1) keeps its own text even if refunded. For example, status 3 with
            // backstatus 2 shows "已退款", while status -1 with backstatus 2 stays "交易失败".
            if (it.backstatus == 2 && it.status != -1) {
                status.text = "已退款"
            }

            //图标
            sketch.setImageResource(
                if (it.status == 0 || it.status == 1 || it.status == 2) //待付款，待发货，已发货
                    R.mipmap.dyx49
                else
                    R.mipmap.dyx53
            )

            //物流信息
            val express = Gson().fromJson(it.expressinfo, Express::class.java)
            // expressinfo is a JSON string. With no entries the text depends on status, and only
            // -1 hides the logistics row; otherwise the first entry's context and ftime are shown.
            if (express.data.isNullOrEmpty()) {
                when (it.status) {
                    -1 -> {
                        //交易失败
                        ll2.visibility = View.GONE
                        express_detail.visibility = View.GONE
                    }
                    1 -> {
                        //待发货
                        express_state.text = "待发货"
                        express_detail.text = ""
                    }
                    else -> {
                        express_state.text = "暂无物流信息"
                        express_detail.text = ""
                    }
                }
            } else {
                express_state.text = express.data!![0].context
                express_detail.text = express.data!![0].ftime
            }

            //按钮
            if (it.backstatus == 0 && it.status == 1) {
                opt1.text = "发货"
                opt1.tag = "deliver"
                opt2.visibility = View.GONE
            } else {
                opt1.visibility = View.GONE
                opt2.visibility = View.GONE
            }
            // Both buttons share one listener; onClick tells them apart by view tag, not by id.
            opt1.setOnClickListener(this)
            opt2.setOnClickListener(this)

            //收货信息
            name.text = it.name
            phone.text = it.mobile
            address.text = it.address
            shop.text = it.store_name

            //商品信息
            Glide.with(this)
                .load(it.thumb)
                .placeholder(R.mipmap.ic_image_placeholder)
                .centerCrop()
                .into(thumb)
            goodname.text = it.goodname
            description.text = if (!it.spec.isNullOrBlank()) "尺寸：" + it.spec else ""
            price.text = "￥" + it.price
            number.text = "x" + it.num

            //订单信息
            val s = DecimalFormat("0.00")
            s.roundingMode = RoundingMode.HALF_UP
            // Subtotal is unit price times quantity, rounded half-up to two decimals. For example,
            // price "12.5" and num "3" give 37.5, shown as "￥37.50".
            price1.text = "￥" + s.format(it.price!!.toFloat() * it.num!!.toInt())
            // Blank shipping fee or coupon values are shown as "￥0".
            price2.text = "￥" + if (!it.realexpressprice.isNullOrBlank()) it.realexpressprice else "0"
            price3.text = "￥" + if (!it.coupons.isNullOrBlank()) it.coupons else "0"
            price4.text = "￥" + it.realprice
            // paystatus is a string code; any code other than "0", "1" or "2" leaves the method
            // empty.
            type.text = "支付方式：" + when(it.paystatus) {
                "0" -> "支付宝支付"
                "1" -> "微信支付"
                "2" -> "银联云闪付"
                else -> ""
            }
            sn.text = "订单编号：" + it.orderid
            time.text = "创建时间：" + it.createtime


            // Refund in progress: both buttons are made visible again, then their text and tags
            // are set from the refund record's status.
            if (it.backstatus == 1) {
                opt1.visibility = View.VISIBLE
                opt2.visibility = View.VISIBLE

                vm.getRefundInfo(order).observe(this, ApiObserver { refund ->
                    status.text = "退款中"
                    // The refund is parked on the status view so onClick can read its id later.
                    status.tag = refund
                    // Status 0 with type 1 offers a direct refund, and any other type offers
                    // approval ("pass"). Status 1 offers refund or refusal. Every other status
                    // hides both buttons.
                    when (refund.status) {
                        0 -> {
                            opt1.text = if (refund.type == 1) {
                                opt1.tag = "refund"
                                "退款"
                            } else {
                                opt1.tag = "pass"
                                "审核通过"
                            }
                            opt2.text = "拒绝"
                            opt2.tag = "refuse"
                        }
                        1 -> {
                            opt1.text = "退款"
                            opt1.tag = "refund"
                            opt2.text = "拒绝"
                            opt2.tag = "refuse"
                            // For returned goods the buyer's return shipment is shown, and its
                            // tracking opens ExpressAct with type 1.
                            if (refund.type == 2 /*退货*/) {
                                expressinfo.visibility = View.VISIBLE
                                expresscp.text = refund.expressname ?: ""
                                expressno.text = refund.sn ?: ""
                                expressmk.text = refund.remark ?: ""

                                checkexpress.setOnClickListener {
                                    startActivity<ExpressAct>(
                                        "orderid" to order.id,
                                        "type" to 1
                                    )
                                }

                            }
                        }
                        else -> {
                            opt1.visibility = View.GONE
                            opt2.visibility = View.GONE
                        }
                    }

                    // Hides the normal order summary and shows the refund reason, text and photos
                    // in its place.
                    orderinfo.visibility = View.GONE
                    refundinfo.visibility = View.VISIBLE

                    cause.text = refund.reason
                    detail.text = refund.text
                    photo.apply {
                        layoutManager = GridLayoutManager(this@OrderDetailActivity, 3)
                        // subscribe runs again on every restart, so the decoration is added only
                        // once; otherwise the 8dp spacing would stack up.
                        if (itemDecorationCount == 0) addItemDecoration(GridItemDecoration.Builder(this@OrderDetailActivity)
                            .size(this@OrderDetailActivity.dip(8)).build())
                    }

                    // A new adapter on each load replaces any photos left over from an earlier
                    // subscribe call.
                    val photoAdapter = PhotoAdapter2()
                    photoAdapter.setList(refund.imgs)
                    photo.adapter = photoAdapter
                })
            }
        })
    }

    override fun onClick(v: View?) {
        // Non-null only after the refund branch of subscribe has run. The "refuse", "refund" and
        // "pass" tags are set only in that branch, which is what the !! below relies on.
        val refund = status.tag as? Refund
        when (v?.tag) {
            "deliver" -> {
                isDimmed(true)
                deliverPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            }
            "refuse" -> {//商家拒绝退款
                // Code 1 is sent for refusal; 2 means approval and 3 records a completed refund,
                // as used below.
                vm.refund(refund!!.id, 1).observe(this, ApiObserver { finish() })
            }
            "refund" -> {//商家退款
                // The refund is reported to the server as done only when both returninfo.errCode
                // and the nested respStr.refundStatus equal "SUCCESS". A null response or any
                // other value shows the failure toast. The loading mask is dismissed on every
                // path.
                loadingMask.show()
                vm.payRefund(order).observe(this, {
                    val re = it as PayRequest?
                    if (re == null) {
                        loadingMask.dismiss()
                        Toast.makeText(this, "退款失败", Toast.LENGTH_SHORT).show()
                    } else {
                        val info = JSONObject(re.returninfo)
                        if (info.optString("errCode") == "SUCCESS") {
                            val result = JSONObject(info.optString("respStr"))
                            if (result.optString("refundStatus") == "SUCCESS") {
                                // Both callbacks dismiss the mask; only the second also shows the
                                // success toast and closes the screen.
                                vm.refund(refund!!.id, 3).observe(this, ApiObserver({ loadingMask.dismiss() }, {
                                    loadingMask.dismiss()
                                    Toast.makeText(this, "退款成功", Toast.LENGTH_SHORT).show()
                                    finish()
                                }))
                            } else {
                                loadingMask.dismiss()
                                Toast.makeText(this, "退款失败", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            loadingMask.dismiss()
                            Toast.makeText(this, "退款失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

            }
            "pass" ->{
                // Approval sends code 2 and closes the screen once the call succeeds.
                vm.refund(refund!!.id, 2).observe(this, ApiObserver { finish() })

            }

        }

    }

}
