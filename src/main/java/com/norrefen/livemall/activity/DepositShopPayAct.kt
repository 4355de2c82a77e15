/*
 * Runs a checkout screen that pays either a deposit or a deposit fee. The amount, the fee mode and
 * the tag are read from the launching Intent. Tapping one of three channel rows sets
 * payRequest.payChannel and payType, and the pay button sends one of four ViewModel requests,
 * picked by channel and type. Each response goes to the WeChat SDK, UPPayAssistEx or
 * UnifyPayPlugin, while merOrderId and payRequest.payData hold the order for later. When the
 * screen comes back to the front, onResume queries the result through queryBond for non-"03"
 * channels; "03" results arrive in onActivityResult instead.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Info
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.PayVm

import org.json.JSONObject

/**
 * 充值保证金
 */
class DepositShopPayAct : ScopedActivity(), View.OnClickListener {

    /**
     * Scoped to this activity by ViewModelProvider(this) and built lazily, so it is first created
     * when a pay request is sent.
     */
    private val vm by lazy { ViewModelProvider(this).get(PayVm::class.java) }
    /**
     * Holds the selected channel and, after a parsed response, the payData that onResume checks
     * before querying a result; payData stays blank until then.
     */
    private val payRequest = UnifyPayRequest()
    /**
     * Starts at 1 to agree with the WeChat row that onCreate selects by default; the alipay row
     * sets 0 and the yun row sets 2.
     */
    private var payType = 1
    /**
     * Empty until a response is parsed; checkPayResult sends it to queryBond.
     */
    private var merOrderId = ""

    /**
     * Amount text shown on the price label and on the pay button, and sent unchanged with every
     * request.
     */
    private val falsify by lazy { intent.getStringExtra("falsify") }
    //  0：  充值保证金
    //  其他：  充值保证金手续费
    private val type by lazy { intent.getIntExtra("type", 0) }
    //  判断手续费的标签
    private val tagId by lazy { intent.getIntExtra("tagId", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pay)
        findViewById<TextView>(R.id.subject).text = "示例商城收银台"
        findViewById<TextView>(R.id.price).text = "¥$falsify"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.weixin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.yun).setOnClickListener(this)
        findViewById<Button>(R.id.pay).setOnClickListener(this)
        // Selects the WeChat row at start, so payChannel is "01" and payType is 1 before the user
        // taps anything.
        findViewById<LinearLayout>(R.id.weixin).performClick()
    }

    //    0支付宝  1微信  2云闪付
    override fun onClick(v: View) {
        // Each branch compares v with the view returned by findViewById, which matches because it
        // is the same instance that received the click listener.
        when (v) {
            findViewById<LinearLayout>(R.id.weixin) -> {
                // Tapping an already selected option keeps it selected, so payChannel, payType
                // and the button text stay as they were.
                findViewById<ImageView>(R.id.weixin_).apply { isSelected = true }
                if (findViewById<ImageView>(R.id.weixin_).isSelected) {
                    findViewById<ImageView>(R.id.alipay_).isSelected = false
                    findViewById<ImageView>(R.id.yun_).isSelected = false
                    findViewById<Button>(R.id.pay).text = "微信支付¥$falsify"
                    // The pay button and the WeChat methods test for "01" to pick the WeChat flow.
                    payRequest.payChannel = "01"
                    payType = 1
                }
            }
            findViewById<LinearLayout>(R.id.alipay) -> {
                findViewById<ImageView>(R.id.alipay_).apply { isSelected = true }
                if (findViewById<ImageView>(R.id.alipay_).isSelected) {
                    findViewById<ImageView>(R.id.weixin_).isSelected = false
                    findViewById<ImageView>(R.id.yun_).isSelected = false
                    findViewById<Button>(R.id.pay).text = "支付宝支付¥$falsify"
                    payRequest.payChannel = "02"
                    payType = 0
                }
            }

            findViewById<LinearLayout>(R.id.yun) -> {
                findViewById<ImageView>(R.id.yun_).apply { isSelected = true }
                if (findViewById<ImageView>(R.id.yun_).isSelected) {
                    findViewById<ImageView>(R.id.weixin_).isSelected = false
                    findViewById<ImageView>(R.id.alipay_).isSelected = false
                    findViewById<Button>(R.id.pay).text = "云闪付支付¥$falsify"
                    // "03" sends the response to UPPayAssistEx and makes onResume skip the result
                    // query.
                    payRequest.payChannel = "03"
                    payType = 2
                }
            }


            findViewById<Button>(R.id.pay) -> {
                // Every request path dismisses this mask in its response observer.
                loadingMask.show()
                // With "01", type 0 calls wxPayMoney and any other type calls wxPayFee; with "02"
                // or "03", type 0 calls zfbPayMoney and any other type calls zfbPayFee.
                if (payRequest.payChannel == "01") {
                    System.out.println("AppData.user!!.myShopId->${AppData.user!!.myShopId}")
                    if (type == 0) {
                        wxPayMoney()
                    } else {
                        wxPayFee()
                    }

                } else {
                    // 支付宝 / 云闪付 支付
                    if (type == 0) {
                        zfbPayMoney()
                    } else {
                        zfbPayFee()
                    }
                }
            }
        }
    }

    /**
     * 微信支付 保证金
     */
    private fun wxPayMoney() {
        // Only called with payChannel "01", so the first argument evaluates to 1.
        vm.marginRenew(
            if (payRequest.payChannel == "01") 1 else 0, AppData.user!!.myShopId.toString(), falsify
        ).observe(this, ApiObserver { response ->
            loadingMask.dismiss()
            // A missing field in the response throws; it is logged and "支付失败" is shown.
            try {
                // The whole response is parsed as one JSON object of WeChat fields. Storing it in
                // payData makes payData non-blank, so onResume queries the result once the user
                // returns from WeChat.
                val s = response.toString()
                val json = JSONObject(s)
                val appId = json.getString("appid")
                payRequest.payData = s
                merOrderId = json.getString("merOrderId")

                // A WeChat API instance is built for each response, using the appid that response
                // sends back.
                val api = WXAPIFactory.createWXAPI(this, appId)
                val req = PayReq()
                req.appId = appId
                req.partnerId = json.getString("mch_id")//商家向财付通申请的商家id
                req.prepayId = json.getString("prepay_id")//预支付订单
                req.packageValue = "Sign=WXPay"//扩展字段,此处暂填写固定值Sign=WXPay
                req.nonceStr = json.getString("nonce_str")//随机串，防重发
                req.timeStamp = json.getString("timestamp")//时间戳，防重发
                req.sign = json.getString("sign")//商家根据财付通文档填写的数据和签名
                // Only hands the request to WeChat; the outcome is checked in onResume through
                // checkPayResult.
                api.sendReq(req)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * 支付宝支付 保证金
     */
    private fun zfbPayMoney() {
        // payType is 0 for the alipay row and 2 for the yun row.
        val liveData = vm.marginRenew(payType, AppData.user!!.myShopId.toString(), falsify)
        liveData.observe(this) {
            loadingMask.dismiss()
            System.out.println("it-->${it.toString().replace("\\", "")}")
            try {
                if (it == null) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    return@observe
                }
                val gson = Gson()
                // it.data is turned back into text and parsed by Gson into Info; errCode must
                // equal SUCCESS, ignoring case, or the method stops with a failure toast.
                val response = gson.fromJson(it.data.toString(), Info::class.java)
                if (!"SUCCESS".equals(response.errCode, true)) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    return@observe
                }
                // respStr is itself JSON. optString returns an empty string for a missing key, so
                // a missing appPayRequest leaves payData blank and onResume will not query.
                val jsonObject = JSONObject(response.respStr)
                payRequest.payData = jsonObject!!.optString("appPayRequest")
                merOrderId = jsonObject!!.optString("merOrderId")
                if (payRequest.payChannel == "03") {//云闪付
                    // payData is parsed a second time to get tn; the outcome comes back through
                    // onActivityResult, not onResume.
                    val tn = JSONObject(payRequest.payData).optString("tn")// 获取tn码
                    UPPayAssistEx.startPay(this, null, null, tn, "00")
                } else {
                    // For "02", the whole payRequest, with its channel and payData, goes to the
                    // plugin.
                    UnifyPayPlugin.getInstance(this).sendPayRequest(payRequest);//调起支付插件
                }
            } catch (e: Exception) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
    }




    /**
     * 微信支付 手续费
     */
    private fun wxPayFee() {
        // Same flow as wxPayMoney, but it calls marginRenew2, which takes tagId first so the
        // server knows which fee is meant.
        vm.marginRenew2(tagId, if (payRequest.payChannel == "01") 1 else 0, AppData.user!!.myShopId.toString(), falsify).observe(this, ApiObserver { response ->
            loadingMask.dismiss()

            try {
                val s = response.toString()
                val json = JSONObject(s);
                val appId = json.getString("appid");
                payRequest.payData = s;
                merOrderId = json.getString("merOrderId");

                val api = WXAPIFactory.createWXAPI(this, appId)
                val req = PayReq()
                req.appId = appId
                req.partnerId = json.getString("mch_id")//商家向财付通申请的商家id
                req.prepayId = json.getString("prepay_id")//预支付订单
                req.packageValue = "Sign=WXPay"//扩展字段,此处暂填写固定值Sign=WXPay
                req.nonceStr = json.getString("nonce_str")//随机串，防重发
                req.timeStamp = json.getString("timestamp")//时间戳，防重发
                req.sign = json.getString("sign")//商家根据财付通文档填写的数据和签名
                api.sendReq(req)
            } catch (e: Exception) {
                e.printStackTrace();
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * 支付宝支付手续费
     */
    private fun zfbPayFee() {
        // Fee version of zfbPayMoney; it adds tagId in front and parses the response the same way.
        val liveData = vm.marginRenew2(tagId, payType, AppData.user!!.myShopId.toString(), falsify)
        liveData.observe(this) {
            loadingMask.dismiss()
            System.out.println("it-->${it.toString().replace("\\", "")}")
            try {
                if (it == null) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    return@observe
                }
                val gson = Gson()
                val response = gson.fromJson(it.data.toString(), Info::class.java)
                if (!"SUCCESS".equals(response.errCode, true)) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    return@observe
                }
                // Same parsing as zfbPayMoney: appPayRequest becomes payData and merOrderId is
                // kept for the result query.
                val jsonObject = JSONObject(response.respStr)
                payRequest.payData = jsonObject!!.optString("appPayRequest")
                merOrderId = jsonObject!!.optString("merOrderId")
                if (payRequest.payChannel == "03") {//云闪付
                    val tn = JSONObject(payRequest.payData).optString("tn")// 获取tn码
                    // The outcome is delivered to onActivityResult.
                    UPPayAssistEx.startPay(this, null, null, tn, "00");
                } else {
                    UnifyPayPlugin.getInstance(this).sendPayRequest(payRequest);//调起支付插件
                }
            } catch (e: Exception) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
    }



    /**
     * 非云闪付支付返回后查询支付结果
     */
    override fun onResume() {
        super.onResume()
        // onResume also runs on first start, when payData is still null or blank, so no query
        // happens then. After a WeChat sendReq, returning here with a filled payData starts
        // checkPayResult.
        if (payRequest.payChannel != "03") {
            payRequest.payData?.apply {
                if (!isBlank()) checkPayResult()
            }
        }
    }

    /**
     * 清理支付插件
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clears the plugin cache after the activity's own teardown.
        UnifyPayPlugin.getInstance(this).clean();//调用SDK清理缓存
    }

    /**
     * 云闪付
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no Intent shows nothing.
        data ?: return
        val str =
            data.extras?.getString("pay_result") ?: "fail"//pay_result支付结果字符串，成功为success，失败为fail，取消为cancel
        // Success returns without a toast or a query, and the screen stays open. "fail" and
        // "cancel" show their own messages, and any other value shows a toast with empty text.
        if (str.equals("success", true)) return
        val msg = when {
            str.equals("fail", true) -> "云闪付支付失败！"
            str.equals("cancel", true) -> "用户取消了云闪付支付"
            else -> ""
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 查询保证金支付结果
     */
    private fun checkPayResult() {
        // A code of 200 shows 支付成功 and anything else shows 支付失败. The activity finishes either way,
        // so the first answer closes the screen.
        vm.queryBond(merOrderId).observe(this) {
            val msg = if (it.code == 200) "支付成功" else "支付失败"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
