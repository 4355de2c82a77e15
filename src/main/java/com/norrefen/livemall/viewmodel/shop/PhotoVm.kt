package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

import okhttp3.MultipartBody

/**
 * Open base class for view models that upload files. A single part defaults to the type "head" and
 * returns one string. A list defaults to "good" and returns a list of strings.
 */
open class PhotoVm:ViewModel() {
    fun upload(
        file: MultipartBody.Part,
        type: String = "head"
    ): LiveData<ApiResponse<String>> {
        return RetrofitHelper.service.uploadFile(file, type)
    }

    /**
     * Kotlin picks between the two overloads by the argument, either one part or a list of parts.
     */
    fun upload(
        files: List<MultipartBody.Part>,
        type: String = "good"
    ): LiveData<ApiResponse<ArrayList<String>>> {
        return RetrofitHelper.service.uploadFiles(files, type)
    }
}
