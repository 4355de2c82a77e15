/*
 * Passes return and refund calls straight to the shared network service and hands its LiveData
 * back unchanged, so the view model keeps no state and each method returns whatever the service
 * gives for that request.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.CompanyList
import com.norrefen.livemall.entity.ReturnDetail
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.MultipartBody

class ReturnVm: ViewModel() {

    /**
     * Both upload forms send the fixed tag "feedback"; the single part yields one String, while
     * the list form yields an ArrayList of Strings.
     */
    fun upload(file: MultipartBody.Part): LiveData<ApiResponse<String>> {
        return RetrofitHelper.service.uploadFile(file, "feedback")
    }

    fun upload(files: List<MultipartBody.Part>): LiveData<ApiResponse<ArrayList<String>>> {
        return RetrofitHelper.service.uploadFiles(files, "feedback")
    }

    fun getReturnAddress(id: Long): LiveData<ApiResponse<Address>> {
        return RetrofitHelper.service.getReturnAddress(id)
    }

    /**
     * Arguments go to the service in the order given, and the images travel as one String rather
     * than as the ArrayList that the multi-part upload returns.
     */
    fun refund(id: Long, type: Int, resaon: String, context: String, imgs: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.refund(id, type, resaon, context, imgs)
    }

    fun cancel(id: Long): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.cancelReturn(id)
    }

    fun getExpressCompany(): LiveData<ApiResponse<CompanyList>> {
        return RetrofitHelper.service.getExpressCompany()
    }

    fun fillExpress(id: Long, sn: String, expressname: String, express: String, remark: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.fillExpress(id, sn, expressname, express, remark)
    }

    fun getReturnDetail(id: Long): LiveData<ApiResponse<ReturnDetail>> {
        return RetrofitHelper.service.getReturnDetail(id)
    }


}
