/*
 * Wraps a Retrofit Call in a LiveData that sends the request the first time it gains an active
 * observer. It posts exactly one ApiResponse per outcome. Casting that to T relies on the factory
 * allowing only ApiResponse types.
 */
package com.norrefen.livemall.net

import androidx.lifecycle.LiveData
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

class LiveDataCallAdapter<T>(private val responseType: Type): CallAdapter<T, LiveData<T>> {
    override fun responseType(): Type {
        return responseType
    }
    override fun adapt(call: Call<T>): LiveData<T> {
        return object : LiveData<T>() {
            private val started = AtomicBoolean(false)
            override fun onActive() {
                super.onActive()
                // Stops a later reactivation, such as after rotation, from enqueuing the same Call
                // twice, which Retrofit forbids.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<T> {
                        override fun onFailure(call: Call<T>, t: Throwable) {
                            // An unparseable body is reported as code 1024, which ApiObserver
                            // treats as a forced re-login.
                            if(t is JsonSyntaxException){//按重新登录处理
                                postValue(ApiResponse<T>(null,1024,"") as T)
                            }else{
                                postValue(ApiResponse<T>(null,-1,t.message ?: "未知错误") as T)
                            }
                        }
                        override fun onResponse(call: Call<T>, response: Response<T>) {
                            // With no body, the HTTP code and message are wrapped instead.
                            postValue(response.body() ?: ApiResponse<T>(null,response.code(),response.message() ?: "未知错误") as T)
                        }
                    })
                }
            }
        }
    }
}
