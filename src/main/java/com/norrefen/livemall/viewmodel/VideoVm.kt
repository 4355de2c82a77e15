/*
 * Fetches a video's detail and a list of favourite videos by tag, and sends a favourite action,
 * each returning the service's response as LiveData.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class VideoVm : ViewModel() {

    fun getVideoDetail(videoid : Long): LiveData<ApiResponse<Good>> {
        // The same video id fills both of the first two parameters; -1 is sent when no user is
        // logged in.
        return RetrofitHelper.service.getVideoDetail(videoid,videoid,AppData.user?.userid?:-1)
    }

    fun getFavVideo(tag : String?): LiveData<ApiResponse<ArrayList<Good>>> {
        // A null tag is sent as "1".
        return RetrofitHelper.service.getFavVideo(tag ?: "1")
    }

    fun doFav(id : Long): LiveData<ApiResponse<Any>> {
        // -1 again takes the place of a missing user id.
        return RetrofitHelper.service.doFav(AppData.user?.userid?:-1,1,id)
    }
}
