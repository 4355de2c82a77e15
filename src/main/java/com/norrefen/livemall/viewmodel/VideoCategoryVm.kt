/*
 * Holds the top video and the video category list, both requested once when the ViewModel is
 * built, so observers share those results instead of fetching again.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class VideoCategoryVm : ViewModel() {
    val topVideo:LiveData<ApiResponse<Good>> = RetrofitHelper.service.getTopVideo()

    val videoCategory: LiveData<ApiResponse<ArrayList<Category>>> = RetrofitHelper.service.getVideoCategory()
}
