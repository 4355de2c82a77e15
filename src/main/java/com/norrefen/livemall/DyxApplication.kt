/*
 * Application start-up: after BaseApplication's density setup it installs a crash handler,
 * restores a saved login into AppData, then initialises IM, networking, the streaming SDK with its
 * authentication check, and WeChat registration.
 */
package com.norrefen.livemall

import android.content.Context
import com.google.gson.Gson
import com.qiniu.pili.droid.streaming.StreamingEnv
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiService
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.LogUtil

class DyxApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        //捕获闪退异常
        Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler())
        appContext = applicationContext

        //实现免登录
        val setting = getSharedPreferences(AppData.SETTING, Context.MODE_PRIVATE)
        val autoLogin = setting.getString(AppData.USER, "")
        if (!autoLogin.isNullOrBlank()) {
            // A blank or missing saved string leaves AppData.user null; otherwise the stored JSON
            // is parsed back into a User.
            AppData.user = Gson().fromJson(autoLogin, User::class.java)
        }

        //初始化IM
        IMUtil.initIM(applicationContext)

        //初始化net
        RetrofitHelper.init(this, System.getProperty("livemall.server", "https://api.livemall.example/api/"), ApiService::class.java)

        //初始化推流SDK
        StreamingEnv.init(applicationContext)

        //验证七牛Key,判断推流权限
        StreamingEnv.checkAuthentication { code ->
            if (code==1){
                // Only a code of 1 counts as success; any other code is just logged as a failure
                // and start-up carries on.
                LogUtil.d("推流鉴权成功")
            }else{
                LogUtil.d("推流鉴权失败")
            }
        }

        //注册微信
        WXAPIFactory.createWXAPI(this,null).registerApp("YOUR_WECHAT_APP_ID")
    }
}
