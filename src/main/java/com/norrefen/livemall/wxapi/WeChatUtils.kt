/*
 * Wraps the WeChat OpenSDK for login. initWeChat stores the context used for the not-installed
 * toast, registerAppToWX creates and registers the shared mWXApi, and login checks that WeChat is
 * installed before sending an authorization request. registerAppToWX must run first, because login
 * and sendAuthReq throw NullPointerException while mWXApi is null.
 */
package com.norrefen.livemall.wxapi

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信工具类
 */
object WeChatUtils {

    var weChatId = "YOUR_WECHAT_APP_ID" //微信appid
        private set

    private var mContext: Context? = null
    var mWXApi: IWXAPI? = null

    fun initWeChat(context: Context) {
        mContext = context
    }

    fun registerAppToWX(context: Context, appID: String) {
        // A null or empty appID fails here, before any API object is created.
        if (TextUtils.isEmpty(appID)) {
            throw RuntimeException("please set weixin appid")
        }
        mWXApi = WXAPIFactory.createWXAPI(context, appID, false)
        mWXApi!!.registerApp(appID)
    }

    /**
     * 微信登录,未安装微信时提示用户
     */
    fun login() {
        if (mWXApi == null) {
            throw NullPointerException()
        } else if (!mWXApi!!.isWXAppInstalled) {
            Toast.makeText(mContext, "请先安装微信!!!", Toast.LENGTH_SHORT).show()
            return
        }
        sendAuthReq()
    }

    fun sendAuthReq() {
        val req = SendAuth.Req()
        // Asks for the snsapi_userinfo scope and sends a fixed state string with the request.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_hhsoft"
        if (mWXApi == null) {
            throw NullPointerException()
        } else {
            mWXApi!!.sendReq(req)
        }
    }
}
