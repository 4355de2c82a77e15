/*
 * Observes ApiResponse values and routes each one by its code. Code 200 passes data to the success
 * callbacks, 1024 logs the user out and restarts at LoginAct, and any other code shows the message
 * and calls onError. Every callback except onResponse defaults to a no-op.
 */
package com.norrefen.livemall.net

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.lifecycle.Observer

import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseApplication
import com.norrefen.livemall.activity.LoginAct
import com.norrefen.livemall.util.IMUtil

class ApiObserver1<T>(var onError: (ApiResponse<T>) -> Unit = {},
                      var onResponseCanNull: (T?) -> Unit = {},
                      var onResponse: (T) -> Unit) :
    Observer<ApiResponse<T>> {
    override fun onChanged(t: ApiResponse<T>?) {
        // A null response only shows a toast, and no callback runs.
        if (t == null) {
            BaseApplication.appContext?.apply {
                Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show()
            }
            return
        }
        when (t.code) {
            200 -> {

                if (t.data == null) {
                    onResponseCanNull(null)
                } else {
                    // With non-null data both success callbacks run, onResponse first; with null
                    // data only onResponseCanNull runs.
                    onResponse(t.data!!)
                    onResponseCanNull(t.data)
                }

            }
            //该账户已在别处登录
            1024 -> {
                Toast.makeText(BaseApplication.appContext!!, "该账户已在别处登录!", Toast.LENGTH_LONG)
                    .show()
                IMUtil.logout(BaseApplication.appContext!!)
                AppData.user = null
                Intent(BaseApplication.appContext, LoginAct::class.java).apply {

                    // NEW_TASK is required to start an activity from the application context;
                    // CLEAR_TASK drops the existing back stack.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                    putExtra("isFinish", true)

                }.run {

                    BaseApplication.appContext!!.startActivity(this)

                }
            }

            else -> {
                // A null or blank msg skips the toast, but onError still runs.
                if (!t.msg.isNullOrBlank()) {
                    BaseApplication.appContext?.apply {
                        Toast.makeText(
                            this, t.msg
                                ?: "服务器异常", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                onError(t)
            }
        }

    }
}
