/*
 * Shows a checkout screen for the fixed amount in falsify and starts payment through one of three
 * channels. Picking a row in onClick sets payRequest.payChannel ("01", "02" or "03") and payType.
 * The pay button asks PayVm for order data, then hands it to the WeChat SDK for "01",
 * UPPayAssistEx for "03" and UnifyPayPlugin for "02". merOrderId and payRequest.payData are state
 * shared between the response handlers and the result paths. onResume queries the order through
 * checkPayResult for "01" and "02", and "03" results arrive in onActivityResult.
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

import androidx.lifecycle.Observer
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

import android.content.Intent

import org.json.JSONObject

/**
 * 支付
 */
class LiveFeePayAct : ScopedActivity(), View.OnClickListener {
    /**
     * Created lazily and scoped to this activity, so the first pay click builds it and later
     * clicks reuse it.
     */
    private val vm by lazy { ViewModelProvider(this)[PayVm::class.java] }
    /**
     * Holds payChannel, which selects the branch on pay, and payData; a non-blank payData is what
     * makes onResume check the order.
     */
    private val payRequest = UnifyPayRequest()
    private var payType = 1//0是支付宝; 1是微信; 2是云闪付
    /**
     * Stays empty until a pay response supplies it, and checkPayResult queries with whatever value
     * it holds.
     */
    private var merOrderId = ""
    /**
     * The same string is shown in the price label and button text and sent as the amount in both
     * pay requests.
     */
    private val falsify = "5000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pay)
        findViewById<TextView>(R.id.subject).text = "青木堂收银台"
        findViewById<TextView>(R.id.price).text = "¥$falsify"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.weixin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.yun).setOnClickListener(this)
        findViewById<Button>(R.id.pay).setOnClickListener(this)
        // Runs the WeChat branch of onClick at start, so payChannel is "01", payType is 1 and the
        // button text is set before any pay press.
        findViewById<LinearLayout>(R.id.weixin).performClick()
    }

    override fun onClick(v: View?) {
        if (v == findViewById<LinearLayout>(R.id.weixin)) {
            // Clicking a selected option keeps it selected, so payChannel and payType stay as they were.
            findViewById<ImageView>(R.id.weixin_).isSelected = true
            if (findViewById<ImageView>(R.id.weixin_).isSelected) {
                findViewById<ImageView>(R.id.alipay_).isSelected = false
                findViewById<ImageView>(R.id.yun_).isSelected = false
                findViewById<Button>(R.id.pay).text = "微信支付¥$falsify"
                payRequest.payChannel = "01"
                payType = 1
            }
        } else if (v == findViewById<LinearLayout>(R.id.alipay)) {
            findViewById<ImageView>(R.id.alipay_).isSelected = true
            if (findViewById<ImageView>(R.id.alipay_).isSelected) {
                findViewById<ImageView>(R.id.weixin_).isSelected = false
                findViewById<ImageView>(R.id.yun_).isSelected = false
                findViewById<Button>(R.id.pay).text = "支付宝支付¥$falsify"
                payRequest.payChannel = "02"
                payType = 0
            }
        } else if (v == findViewById<LinearLayout>(R.id.yun)) {
            findViewById<ImageView>(R.id.yun_).isSelected = true
            if (findViewById<ImageView>(R.id.yun_).isSelected) {
                findViewById<ImageView>(R.id.weixin_).isSelected = false
                findViewById<ImageView>(R.id.alipay_).isSelected = false
                findViewById<Button>(R.id.pay).text = "云闪付支付¥$falsify"
                payRequest.payChannel = "03"
                payType = 2
            }
        } else if (v == findViewById<Button>(R.id.pay)) {
            // Each observer dismisses this mask when its response arrives.
            loadingMask.show()
            if (payRequest.payChannel == "01") {
                // AppData.user!! throws if no user is set. The response must carry the WeChat
                // fields read below, or the whole step is skipped and "支付失败" is shown.
                vm.payLive(1, AppData.user!!.myShopId.toString(), falsify).observe(this, ApiObserver {
                    loadingMask.dismiss()
                    try {
                        // getString throws JSONException on a missing key, which lands in the
                        // catch below, so a partial response never reaches sendReq.
                        val json = JSONObject(it.toString())
                        val appId = json.getString("appid")
                        // Once set, onResume will call checkPayResult when the user comes back
                        // from WeChat.
                        payRequest.payData = it.toString()
                        merOrderId = json.getString("merOrderId")
                        val msgApi = WXAPIFactory.createWXAPI(this, appId)
                        val req = PayReq()
                        req.appId = appId
                        req.partnerId = json.getString("mch_id")
                        req.prepayId = json.getString("prepay_id")
                        // Fixed package value used by the WeChat open SDK for app payments.
                        req.packageValue = "Sign=WXPay"
                        req.nonceStr = json.getString("nonce_str")
                        req.timeStamp = json.getString("timestamp")
                        req.sign = json.getString("sign")
                        msgApi.sendReq(req)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                })
            } else {
                // Serves both "02" and "03"; payType here is 0 or 2, whereas the WeChat call
                // passes a literal 1.
                vm.zfbPayLive(payType, AppData.user!!.myShopId.toString(), falsify).observe(this, Observer {
                    loadingMask.dismiss()
                    println("it-->" + it.toString().replace("\\", ""))
                    try {
                        if (it == null) {
                            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                        } else {
                            // it.data is parsed into Info, errCode is compared with "SUCCESS"
                            // ignoring case, and respStr must be JSON whose appPayRequest becomes
                            // payData.
                            val info = Gson().fromJson<Info>(it.data.toString(), Info::class.java)
                            if ("SUCCESS".equals(info.errCode, true)) {
                                //这里是请求成功
                                val resultObj = JSONObject(info.respStr)
                                payRequest.payData = resultObj.optString("appPayRequest")
                                merOrderId = resultObj.optString("merOrderId")
                                if (payRequest.payChannel == "03") {
                                    // For "03", payData is parsed again and its "tn" is passed to
                                    // startPay with mode "00". optString yields "" if tn is
                                    // absent, and the result comes back through onActivityResult.
                                    UPPayAssistEx.startPay(this, null, null, JSONObject(payRequest.payData).optString("tn"), "00")
                                } else {
                                    UnifyPayPlugin.getInstance(this).sendPayRequest(payRequest)
                                }
                            } else {
                                //这里是请求失败
                                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Any parse or SDK exception in this branch ends with the same failure
                        // toast and, unlike the WeChat branch, prints nothing.
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //云闪付的结果在 onActivityResult 中处理，其余渠道返回时手动查询订单状态
        if (payRequest.payChannel != "03" && !payRequest.payData.isNullOrBlank()) {
            checkPayResult()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the plugin instance obtained for this activity.
        UnifyPayPlugin.getInstance(this).clean()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No result intent means no toast.
        if (data == null) {
            return
        }
        //解析支付结果
        var msg = ""
        // Defaults to "fail", so missing extras or a missing pay_result key show the failure
        // message.
        var str = "fail"
        val extras = data.extras
        if (extras != null) {
            str = extras.getString("pay_result") ?: "fail"
        }
        if (str.equals("cancel", ignoreCase = true)) {
            msg = "用户取消了云闪付支付"
        } else if (str.equals("fail", ignoreCase = true)) {
            msg = "云闪付支付失败！"
        } else if (str.equals("success", ignoreCase = true)) {
            // Success returns silently; onResume skips the order query for "03", so nothing else
            // reports it.
            return
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 确认支付结果
     */
    private fun checkPayResult() {
        // A code of 200 counts as paid. Any other code counts as failed, and in both cases the
        // activity closes.
        vm.payLiveIsOrder(merOrderId).observe(this, {
            if (it.code == 200) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
            finish()
        })
    }
}
