/*
 * Wraps the user requests: uploading a file part, tagged "head" by default, and submitting edited
 * profile fields.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

import okhttp3.MultipartBody

class UserVm : ViewModel() {
    fun upload(file: MultipartBody.Part, type :String = "head")
    = RetrofitHelper.service.uploadFile(file,type)

    fun editInfo(user: User):LiveData<ApiResponse<Any>>{
        // Each field is logged to standard output before the request is sent.
        println("UserVm->userid-"+user.userid)
        println("UserVm->headimg-"+user.headimg)
        println("UserVm->mobile-"+user.mobile)
        println("UserVm->gender-"+user.gender)
        println("UserVm->nickname-"+user.nickname)
        // A null head image or gender is sent as an empty string rather than left out.
        return RetrofitHelper.service.editUserInfo(user.userid,user.headimg?:"",user.mobile,user.gender?:"",user.nickname)
    }
}
