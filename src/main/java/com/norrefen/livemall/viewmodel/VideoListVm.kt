/*
 * Pages through the videos of one category, clearing the refresh and load-more flags on every
 * response and keeping hasMore true only while full pages come back.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class VideoListVm(categoryId: Int) : ListVm() {

    val videoList: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.switchMap(page){
        // Reads page.value directly and falls back to page 1 when it is null.
        RetrofitHelper.service.getVideoList(categoryId,page.value?:1)
    }

    val videoPage : LiveData<ApiResponse<ArrayList<Good>>> = Transformations.map(videoList){
        refreshing.value=false
        moreLoading.value=false
        val success = (it.code == 200 && it.data != null)
        // A page shorter than PAGESIZE, or any code other than 200, ends paging.
        val dataNotNull = (it.data != null && it.data?.size?:0 >= PAGESIZE)
        hasMore.value = (success && dataNotNull)
        it
    }
}
