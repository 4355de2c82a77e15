/*
 * Runs a checkout screen that pays the bond amount passed in the intent through one of three
 * channels. Tapping an option sets the channel code and payType in shared fields, and the pay
 * button asks PayVm to create an order for that choice. The WeChat SDK, the UnionPay assistant or
 * UnifyPayPlugin is then launched. The channel code, payData and merOrderId stay in fields so
 * that, on return, onResume can query the order or onActivityResult can read the UnionPay result.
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
import com.norrefen.livemall.entity.PayResult
import com.norrefen.livemall.entity.WXRequest
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.PayVm
import org.json.JSONObject

class BondAct : ScopedActivity(), View.OnClickListener {
    private val totalAmount by lazy { intent.getStringExtra("bond") }
    private val vm by lazy { ViewModelProvider(this).get(PayVm::class.java) }

    private val id by lazy { intent.getStringExtra("id") }
    /**
     * Holds the selected channel code and the pay data. A non-blank payData is what tells onResume
     * that an order was started.
     */
    private val payRequest: UnifyPayRequest = UnifyPayRequest()
    /**
     * Method name sent to payBond for the chosen channel. It is set only by the option clicks.
     */
    private var payType = ""
    /**
     * Stays empty until an order response arrives. checkPayResult queries with whatever value it
     * holds at that moment.
     */
    private var merOrderId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pay)

        findViewById<TextView>(R.id.subject).text = "示例商城收银台"
        findViewById<FrameLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        findViewById<LinearLayout>(R.id.weixin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.yun).setOnClickListener(this)
        findViewById<Button>(R.id.pay).setOnClickListener(this)
        // Selects WeChat by default, so the channel is "01" and the pay button shows its label
        // before the user taps anything.
        findViewById<LinearLayout>(R.id.weixin).performClick()
        findViewById<TextView>(R.id.price).text = "￥" + totalAmount
    }

    override fun onClick(v: View) {
        // Tapping an option selects it; tapping the selected one keeps it selected, so pay uses
        // the channel shown.
        if (v == findViewById<LinearLayout>(R.id.weixin)) {
            findViewById<ImageView>(R.id.weixin_).isSelected = true
            if (findViewById<ImageView>(R.id.weixin_).isSelected) {
                findViewById<ImageView>(R.id.alipay_).isSelected = false
                findViewById<ImageView>(R.id.yun_).isSelected = false
                findViewById<Button>(R.id.pay).text = "微信支付￥" + totalAmount
                payRequest.payChannel = "01"
                payType = "wx.unifiedOrder"
            }
        } else if (v == findViewById<LinearLayout>(R.id.alipay)) {
            findViewById<ImageView>(R.id.alipay_).isSelected = true
            if (findViewById<ImageView>(R.id.alipay_).isSelected) {
                findViewById<ImageView>(R.id.weixin_).isSelected = false
                findViewById<ImageView>(R.id.yun_).isSelected = false
                findViewById<Button>(R.id.pay).text = "支付宝支付￥" + totalAmount
                payRequest.payChannel = "02"
                payType = "trade.precreate"
            }
        } else if (v == findViewById<LinearLayout>(R.id.yun)) {
            findViewById<ImageView>(R.id.yun_).isSelected = true
            if (findViewById<ImageView>(R.id.yun_).isSelected) {
                findViewById<ImageView>(R.id.weixin_).isSelected = false
                findViewById<ImageView>(R.id.alipay_).isSelected = false
                findViewById<Button>(R.id.pay).text = "云闪付支付￥" + totalAmount
                payRequest.payChannel = "03"
                payType = "uac.appOrder"
            }
        } else if (v == findViewById<Button>(R.id.pay)) {
            // Each response observer below dismisses this mask when its result arrives.
            loadingMask.show()
            if (payRequest.payChannel == "01") {
                // For WeChat the server returns the signed fields directly. Setting payData here
                // lets onResume run the result query once the user comes back from WeChat.
                vm.payWx2(totalAmount, id).observe(this, ApiObserver<WXRequest> {
                    loadingMask.dismiss()
                    payRequest.payData = it.toString()
                    merOrderId = it.merOrderId ?: ""
                    val wxapi = WXAPIFactory.createWXAPI(this, it.appid)
                    val req = PayReq().apply {
                        appId = it.appid
                        partnerId = it.mch_id
                        prepayId = it.prepay_id
                        // WeChat app payment expects this fixed package value rather than a
                        // server-supplied one.
                        packageValue = "Sign=WXPay"
                        nonceStr = it.nonce_str
                        timeStamp = it.timestamp
                        sign = it.sign
                    }
                    wxapi.sendReq(req)
                })
            } else {
                // For Alipay and UnionPay, a null result, an errCode other than SUCCESS (compared
                // ignoring case) and any exception in parsing or launching all lead to the same
                // failure toast.
                vm.payBond(totalAmount, payType, id).observe(this, Observer {
                    loadingMask.dismiss()
                    try {
                        if (it == null) {
                            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                        } else {
                            // returninfo is itself a JSON string. Its respStr field is another
                            // JSON string whose appPayRequest member becomes payData.
                            val info = Gson().fromJson(it.returninfo, Info::class.java)
                            if ("SUCCESS".equals(info.errCode, true)) {
                                val jsonObject = JSONObject(info.respStr)
                                payRequest.payData = jsonObject.optString("appPayRequest")
                                if (payRequest.payChannel == "03") {
                                    // UnionPay takes the transaction number directly
                                    var tn = JSONObject(
                                            payRequest.payData).optString("tn")
                                    // UnionPay takes a transaction number, so it is started here
                                    // instead of through the plugin, and its result comes back
                                    // through onActivityResult.
                                    UPPayAssistEx.startPay(this, null, null, tn, "00")
                                } else {
                                    val unifyPayPlugin = UnifyPayPlugin.getInstance(this)
                                    unifyPayPlugin.sendPayRequest(payRequest)
                                }
                                // This is set after the payment app is launched but before the
                                // screen resumes, so checkPayResult sees the new order id.
                                merOrderId = it.merOrderId ?: ""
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

    /**
     * This runs on every resume, including the first one, where payData is still empty. After an
     * Alipay or WeChat order has been launched, each return to this screen triggers another query.
     */
    override fun onResume() {
        super.onResume()

        // Channel "03" is excluded because the UnionPay outcome is handled by onActivityResult
        // instead of a server query.
        if (payRequest.payChannel != "03") {
            if (!payRequest.payData.isNullOrBlank()) {
                checkPayResult()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the plugin instance that was obtained with this activity as context.
        UnifyPayPlugin.getInstance(this).clean()
    }

    /**
     * Reads the UnionPay outcome from the "pay_result" extra; a missing extra counts as "fail".
     * For example, "Cancel" matches cancel ignoring case, and an unrecognised value shows a toast
     * with empty text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        val extras = data.extras
        val result = extras?.getString("pay_result") ?: "fail"
        if (result.equals("success", true)) {
            Toast.makeText(this, "店铺申请成功！", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Toast.makeText(this,
                    if (result.equals("fail", true)) "云闪付支付失败！"
                    else if (result.equals("cancel", true)) "用户取消了云闪付支付"
                    else "",
                    Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Asks the server for the status of the last order. Unlike errCode, status must equal
     * "SUCCESS" exactly, with case. A successful status closes the screen.
     */
    private fun checkPayResult() {
        vm.queryBond(merOrderId).observe(this, ApiObserver<PayResult> {
            if (it.status == "SUCCESS") {
                Toast.makeText(this, "店铺申请成功！", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
