/*
 * Runs a deposit checkout screen. The amount comes from the launching intent, the user picks one
 * of three payment options, and the pay button asks PayVm for an order and hands it to the
 * matching payment SDK. Option taps in onClick write payRequest.payChannel and payType, and the
 * pay branch reads them to choose between the WeChat request, UnifyPayPlugin and UPPayAssistEx.
 * The server reply fills merOrderId and payRequest.payData, which onResume later uses to query the
 * order through checkPayResult and close the screen. UPPayAssistEx outcomes arrive in
 * onActivityResult instead, which only shows toasts.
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
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.PayVm
import org.json.JSONObject

class DepositPayAct : ScopedActivity(), View.OnClickListener {

    /**
     * Created through ViewModelProvider on first access, so every call here uses the PayVm
     * instance held for this activity.
     */
    private val vm: PayVm by lazy { ViewModelProvider(this).get(PayVm::class.java) }

    /**
     * Shared state across the flow: option taps set payChannel, server replies set payData, and
     * onResume reads both to decide whether to query the order.
     */
    private val payRequest = UnifyPayRequest()
    private var payType = ""
    /**
     * Stays empty until a server reply is parsed; checkPayResult sends whatever value it holds at
     * that moment.
     */
    private var merOrderId = ""
    /**
     * Read lazily so the intent is available; a missing extra falls back to 0 for both ids.
     */
    private val goodid: Long by lazy { intent.getLongExtra("goodid", 0) }
    private val goodstype: Int by lazy { intent.getIntExtra("goodstype", 0) }
    /**
     * Nullable String; if the extra is absent, the string templates print "null" and the null
     * value is passed to PayVm unchanged.
     */
    private val falsify by lazy { intent.getStringExtra("falsify") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pay)
        findViewById<TextView>(R.id.subject).text = "示例商城收银台"
        findViewById<TextView>(R.id.price).text = "保证金：¥${falsify}"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.weixin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.yun).setOnClickListener(this)
        findViewById<Button>(R.id.pay).setOnClickListener(this)
        // Runs the WeChat branch of onClick during setup, so that option starts selected and
        // payChannel is "01" before the user taps anything.
        findViewById<LinearLayout>(R.id.weixin).performClick()
    }


    /**
     * Matches v against views looked up by id. Each option row selects its own indicator, clears
     * the other two and relabels the pay button with the amount.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<LinearLayout>(R.id.weixin) -> {
                // Tapping a selected option keeps it selected, so payChannel and payType stay as
                // they were.
                findViewById<ImageView>(R.id.weixin_).isSelected = true
                if (findViewById<ImageView>(R.id.weixin_).isSelected) {
                    findViewById<ImageView>(R.id.alipay_).isSelected = false
                    findViewById<ImageView>(R.id.yun_).isSelected = false
                    findViewById<Button>(R.id.pay).text = "微信支付¥${falsify}"
                    payRequest.payChannel = "01"
                    payType = "wx.unifiedOrder"
                }
            }
            findViewById<LinearLayout>(R.id.alipay) -> {
                findViewById<ImageView>(R.id.alipay_).isSelected = true
                if (findViewById<ImageView>(R.id.alipay_).isSelected) {
                    findViewById<ImageView>(R.id.weixin_).isSelected = false
                    findViewById<ImageView>(R.id.yun_).isSelected = false
                    findViewById<Button>(R.id.pay).text = "支付宝支付¥${falsify}"
                    payRequest.payChannel = "02"
                    payType = "trade.precreate"
                }
            }
            findViewById<LinearLayout>(R.id.yun) -> {
                findViewById<ImageView>(R.id.yun_).isSelected = true
                if (findViewById<ImageView>(R.id.yun_).isSelected) {
                    findViewById<ImageView>(R.id.weixin_).isSelected = false
                    findViewById<ImageView>(R.id.alipay_).isSelected = false
                    findViewById<Button>(R.id.pay).text = "云闪付支付¥${falsify}"
                    payRequest.payChannel = "03"
                    payType = "uac.appOrder"
                }
            }
            findViewById<Button>(R.id.pay) -> {
                // Each observer callback below dismisses the mask before it parses anything, so a
                // parse failure still hides the mask.
                loadingMask.show()
                if (payRequest.payChannel == "01") {
                    // On the WeChat path a missing JSON key lands in the catch, which prints
                    // the trace and shows the failure toast.
                    vm.wxPayfalsify(goodid, goodstype, falsify).observe(this, ApiObserver {
                        loadingMask.dismiss()
                        try {
                            // The reply is rebuilt as JSON from its string form. Setting payData
                            // here is what lets onResume query the order after the user returns
                            // from WeChat.
                            val data = JSONObject(it.toString())
                            val appid = data.getString("appid")
                            payRequest.payData = it.toString()
                            // On this path the order id comes from the "falsifyId" key, not from
                            // "merOrderId".
                            merOrderId = data.getString("falsifyId")
                            val api = WXAPIFactory.createWXAPI(this, appid)
                            val request = PayReq()
                            request.appId = appid
                            request.partnerId = data.getString("mch_id")
                            request.prepayId = data.getString("prepay_id")
                            request.packageValue = "Sign=WXPay"
                            request.nonceStr = data.getString("nonce_str")
                            request.timeStamp = data.getString("timestamp")
                            request.sign = data.getString("sign")
                            api.sendReq(request)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                        }
                    })
                } else {
                    // Used for payChannel "02" and "03". returninfo is parsed as Info, and the
                    // flow continues only when errCode equals "SUCCESS" (case-insensitive). Any
                    // other value, a null reply or an exception ends in the failure toast.
                    vm.zfbFalsify(payType, goodid, goodstype, falsify).observe(this, Observer {
                        loadingMask.dismiss()
                        try {
                            if (it == null) {
                                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                            } else {
                                val info = Gson().fromJson<Info>(it.returninfo, Info::class.java)
                                if ("SUCCESS".equals(info.errCode, true)) {
                                    val data = JSONObject(info.respStr)
                                    // optString returns an empty string for a missing key instead
                                    // of throwing. With empty payData, onResume skips the query,
                                    // and on channel "03" the JSONObject call below throws into
                                    // the catch.
                                    payRequest.payData = data.optString("appPayRequest")
                                    merOrderId = data.optString("merOrderId")
                                    // Channel "03" pulls tn from the appPayRequest JSON and starts
                                    // UPPayAssistEx, whose outcome comes back through
                                    // onActivityResult. Every other channel goes to UnifyPayPlugin
                                    // with the whole payRequest.
                                    if (payRequest.payChannel == "03") {
                                        val tn = JSONObject(payRequest.payData).optString("tn")
                                        UPPayAssistEx.startPay(this, null, null, tn, "00")
                                    } else {
                                        UnifyPayPlugin.getInstance(this).sendPayRequest(payRequest)
                                    }
                                } else {
                                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } catch (e: Exception) {
                            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the WeChat / Alipay app: ask the server for the order state
        if (payRequest.payChannel != "03" && !payRequest.payData.isNullOrBlank()) {
            checkPayResult()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UnifyPayPlugin.getInstance(this).clean()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        // A missing extras bundle or pay_result key counts as "fail". "success" in any letter case
        // returns without a toast, while "fail" and "cancel" each get their own message.
        val result = data.extras?.getString("pay_result") ?: "fail"
        if (result.equals("success", true)) return
        val message = when {
            result.equals("fail", true) -> "云闪付支付失败！"
            result.equals("cancel", true) -> "用户取消了云闪付支付"
            else -> ""
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun checkPayResult() {
        // A code of 200 shows the success toast and anything else the failure toast. In both cases
        // the activity finishes, so the first query result closes the screen.
        vm.falsifyQuery(merOrderId).observe(this, Observer {
            if (it.code == 200) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@DepositPayAct, "支付失败", Toast.LENGTH_SHORT).show()
            }
            finish()
        })
    }
}
