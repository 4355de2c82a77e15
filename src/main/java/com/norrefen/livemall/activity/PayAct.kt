/*
 * A checkout screen that lets the user pick one of three payment channels, fetches the order price
 * from the server and then starts the payment through the SDK that matches the channel. Each
 * channel handler sets payRequest.payChannel and payType together. The pay button reads both to
 * choose between the WeChat request (vm.payWx) and the server request (vm.pay) used by the other
 * two channels. WeChat and Alipay results are checked in onResume once payData has been filled,
 * while UnionPay results arrive through onActivityResult. Both paths end in checkPayResult, which
 * broadcasts "trade_success" and opens the success screen when the server reports success.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Info
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.PayVm

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.act_pay.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONObject

class PayAct : ScopedActivity(), View.OnClickListener {

    /**
     * Read again from the intent extra on every access rather than stored, so each use sees the
     * Parcelable passed in by the caller.
     */
    private val order: Order
        get() = intent.getParcelableExtra("order")
    private val vm: PayVm by lazy { ViewModelProvider(this).get(PayVm::class.java) }
    /**
     * Holds the chosen channel code and, after the server answers, the payment data. A non-blank
     * payData is what onResume takes as proof that a payment was started.
     */
    private val payRequest = UnifyPayRequest()
    /**
     * The method name sent to vm.pay and used to pick the pay button label. It stays empty until a
     * channel is chosen.
     */
    private var payType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pay)

        subject.apply {
            text = "青木斋收银台"
        }
        back.setOnClickListener { finish() }

        weixin.setOnClickListener(this)
        alipay.setOnClickListener(this)
        yun.setOnClickListener(this)
        pay.setOnClickListener(this)

        // Simulating a tap selects WeChat by default, so payChannel is "01" and payType is set
        // before the user touches anything.
        weixin.performClick()

        // Shows the order's own price first; subscribe may replace it with the amount the server
        // returns.
        price.text = "￥${order.goodprice}"

        subscribe()
    }

    override fun subscribe() {
        // Both callbacks rebuild the pay button label from payType so it names the selected
        // channel. The second one also reformats the returned amount as value / 100 with two
        // decimals, so 1999 becomes ￥19.99, and an empty payType falls back to the WeChat label.
        vm.getOrderPrice(order).observe(
            this,
            ApiObserver(
                { pay.text = when (payType) {
                    "wx.unifiedOrder" -> "微信支付${price.text}"
                    "trade.precreate" -> "支付宝支付${price.text}"
                    "uac.appOrder" -> "云闪付支付${price.text}"
                    else -> "微信支付${price.text}"
                }},
                { price.text = "￥${DecimalFormat("0.00").format(it.toString().toDouble() / 100)}"
                    pay.text = when (payType) {
                        "wx.unifiedOrder" -> "微信支付${price.text}"
                        "trade.precreate" -> "支付宝支付${price.text}"
                        "uac.appOrder" -> "云闪付支付${price.text}"
                        else -> "微信支付${price.text}"
                    }
                }
            )
        )
    }

    override fun onClick(v: View) {

        when (v) {
            weixin -> {
                // Tapping selects this option, clears the other two and switches the channel.
                weixin_.isSelected = true
                if (weixin_.isSelected) {
                    alipay_.isSelected = false
                    yun_.isSelected = false
                    pay.text = "微信支付${price.text}"
                    payRequest.payChannel = "01"
                    payType = "wx.unifiedOrder"
                }
            }
            alipay -> {
                alipay_.isSelected = true
                if (alipay_.isSelected) {
                    weixin_.isSelected = false
                    yun_.isSelected = false
                    pay.text = "支付宝支付${price.text}"
                    payRequest.payChannel = "02"
                    payType = "trade.precreate"
                }
            }
            yun -> {
                yun_.isSelected = true
                if (yun_.isSelected) {
                    weixin_.isSelected = false
                    alipay_.isSelected = false
                    pay.text = "云闪付支付${price.text}"
                    payRequest.payChannel = "03"
                    payType = "uac.appOrder"
                }
            }
            pay -> {

                loadingMask.show()
                // For channel "01", the response fields fill a WeChat PayReq that is sent through
                // the SDK. payData is set to the response text so that onResume queries the status
                // when the user comes back.
                if (payRequest.payChannel == "01") {
                    vm.payWx(order).observe (
                        this,
                        ApiObserver {
                            loadingMask.dismiss()
                            payRequest.payData = it.toString()
                            val iwxapi = WXAPIFactory.createWXAPI(this, it.appid)
                            val req = PayReq()
                            req.appId = it.appid
                            req.partnerId = it.mch_id
                            req.prepayId = it.prepay_id
                            req.packageValue = "Sign=WXPay"
                            req.nonceStr = it.nonce_str
                            req.timeStamp = it.timestamp
                            req.sign = it.sign
                            iwxapi.sendReq(req)
                        }
                    )
                } else {
                    // The other channels go through the server. A null result, or any exception
                    // while parsing it, ends in a failure toast.
                    vm.pay(order, payType).observe(
                        this,
                        Observer {
                            loadingMask.dismiss()
                            try {
                                if (it == null) {
                                    toast("支付失败")
                                } else {
                                    // returninfo is JSON parsed into Info, and errCode is matched
                                    // against "SUCCESS" ignoring case. respStr is itself JSON, and
                                    // its appPayRequest string becomes payData.
                                    val info = Gson().fromJson(it.returninfo, Info::class.java)
                                    if ("SUCCESS".equals(info.errCode, true)) {
                                        val jsonObject = JSONObject(info.respStr)
                                        payRequest.payData = jsonObject.optString("appPayRequest")
                                        // UnionPay reads tn out of payData and starts its own
                                        // payment with mode "00"; the outcome returns in
                                        // onActivityResult. Alipay hands the whole payRequest to
                                        // UnifyPayPlugin.
                                        if (payRequest.payChannel == "03") {
                                            val tn = JSONObject(payRequest.payData).optString("tn")
                                            UPPayAssistEx.startPay(
                                                this,
                                                null,
                                                null,
                                                tn,
                                                "00"
                                            )
                                        } else {
                                            UnifyPayPlugin.getInstance(this).sendPayRequest(payRequest)
                                        }
                                    }else{
                                        toast("支付失败")
                                    }
                                }
                            }catch (e : Exception){
                                toast("支付失败")
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Returning from a WeChat or Alipay payment: ask the server for the order status
        if (payRequest.payChannel != "03") {
            if (!payRequest.payData.isNullOrBlank()) {
                checkPayResult()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the plugin instance that was obtained with this activity.
        UnifyPayPlugin.getInstance(this).clean()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        data?.let {
            // If the extras or the key are missing, the result is treated as "fail". Only
            // "success" leads to a server query; "fail" and "cancel" get their own messages, and
            // any other value shows an empty toast.
            val payResult = it.extras?.getString("pay_result") ?: "fail"

            if (payResult.equals("success", true)) {
                checkPayResult()
            } else {
                val msg: String = if (payResult.equals("fail", true)) {
                    "云闪付支付失败！"
                } else if (payResult.equals("cancel", true)) {
                    "用户取消了云闪付支付"
                } else {
                    ""
                }
                toast(msg)
            }
        }
    }

    private fun checkPayResult() {
        // The server's status is the final word here. Only "SUCCESS" broadcasts the order, opens
        // PaySuccessAct and closes this screen; any other status shows a failure toast, and the
        // user stays here and can pay again.
        vm.query(order).observe(
            this, ApiObserver {
                if (it.status == "SUCCESS") {
                    sendBroadcast(Intent("trade_success").putExtra("order", order))
                    startActivity<PaySuccessAct>(Pair("order", order))
                    finish()
                }else{
                    toast("支付失败")
                }
            }
        )
    }
}
