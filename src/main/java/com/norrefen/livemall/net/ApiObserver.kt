/*
 * Routes each ApiResponse emitted by a LiveData. Code 200 passes the data to onResponse, and code
 * 1024 forces a logout. Any other code toasts the server message and calls onError. A null
 * emission only shows a generic toast and calls neither callback.
 */
package com.norrefen.livemall.net

import android.content.Intent
import androidx.lifecycle.Observer
import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseApplication
import com.norrefen.livemall.activity.LoginAct
import com.norrefen.livemall.util.IMUtil
import org.jetbrains.anko.longToast
import org.jetbrains.anko.toast

/**
 * onError defaults to a no-op, so callers may pass only onResponse.
 */
class ApiObserver<T>(
    var onError:(res:ApiResponse<T>) -> Unit = fun(_:ApiResponse<T>){},
    var onResponse:(data:T) -> Unit
):Observer<ApiResponse<T>> {
    override fun onChanged(t: ApiResponse<T>?) {
        if(t == null){
            BaseApplication.appContext?.toast("服务器异常")
            return
        }
        when(t.code){
            200-> onResponse(
                t.data ?: Any() as T
            )
            // Clears the IM session and the cached user, then opens login. NEW_TASK is required
            // because the application context, not an activity, starts it.
            1024->{
                BaseApplication.appContext!!.longToast("该账户已在别处登录!")
                //退出IM登录
                IMUtil.logout(BaseApplication.appContext!!)
                AppData.user = null
                val intent = Intent(BaseApplication.appContext, LoginAct::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                BaseApplication.appContext!!.startActivity(intent)
            }
            else->{
                if(!t.msg.isNullOrBlank()) BaseApplication.appContext?.toast(t.msg ?: "服务器异常")
                onError(t)
            }
        }
    }
}
