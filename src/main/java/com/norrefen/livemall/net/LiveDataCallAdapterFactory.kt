/*
 * Lets Retrofit service methods return LiveData<ApiResponse<X>>. Other return types get null so
 * other adapters can claim them, while a LiveData of anything else throws.
 */
package com.norrefen.livemall.net

import androidx.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

class LiveDataCallAdapterFactory: CallAdapter.Factory(){
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*,*>? {
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        val observeType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(observeType) != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be ApiResponse")
        }
        // A raw ApiResponse without a type argument is rejected. The parameterized type becomes
        // the adapter's response type.
        if(observeType is ParameterizedType){
            return LiveDataCallAdapter<Any>(observeType)
        }else{
            throw IllegalArgumentException("resource must be parameterized")
        }
    }
}
