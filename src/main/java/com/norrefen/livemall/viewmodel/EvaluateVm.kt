/*
 * Uploads review images with the tag "comment", one at a time or as a batch, and posts the text,
 * image string and score for the orderid given at construction through EvaluateVmFactory.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.MultipartBody

class EvaluateVm(var orderid: Long) : ViewModel() {

    fun upload(file: MultipartBody.Part): LiveData<ApiResponse<String>> {
        return RetrofitHelper.service.uploadFile(
            file, "comment"
        )
    }

    /**
     * The batch overload returns all resulting strings in one response instead of one LiveData per
     * file.
     */
    fun upload(files: List<MultipartBody.Part>): LiveData<ApiResponse<ArrayList<String>>> {
        return RetrofitHelper.service.uploadFiles(files, "comment")
    }

    fun evaluate(
        common: String,
        imgurl: String,
        score: String
    ): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.comment(orderid, common, imgurl, score)
    }


}
