/*
 * Uploads feedback images with the tag "feedback" and submits the text, image string and type for
 * the current user.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.MultipartBody

class FeedbackVm : ViewModel() {

    fun upload(files: List<MultipartBody.Part>): LiveData<ApiResponse<ArrayList<String>>> {
        return RetrofitHelper.service.uploadFiles(files, "feedback")
    }

    fun feedback(
        content: String,
        imgs: String,
        type: Int
    ): LiveData<ApiResponse<Any>> {
        // userid falls back to -1 when no user is set, and the fixed 0 is sent as the third
        // argument as given.
        return RetrofitHelper.service.feedback(content, imgs, 0, type, AppData.user?.userid ?: -1)
    }
}
