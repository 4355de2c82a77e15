/*
 * Feeds the home screen: banner and hot goods reload only on the first page, recommendations load
 * for every page, and the update check runs once when the model is created.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Carousel
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.ResponseBody

class HomeVm:ListVm() {

    suspend fun downloadApk(url:String):ResponseBody {

        return RetrofitHelper.service.downloadApk(url)
    }

    val version=RetrofitHelper.service.checkUpdate()

    val bannerList: LiveData<ApiResponse<ArrayList<Carousel>>> = Transformations.switchMap(page) {
        // Returning null on later pages leaves the result without a source, so it keeps its last
        // value.
        if (it == startPage)
            RetrofitHelper.service.getBanner(1)
        else
            null
    }

    val hotList: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.switchMap(page){
        if (it == startPage)
            RetrofitHelper.service.getHot()
        else
            null
    }

    val recommendList = Transformations.switchMap(page){
        // Requires AppData.mobile to be set, or the !! throws.
        RetrofitHelper.service.getRecommend(AppData.mobile!!,it)
    }

    val recommendPage: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.map(recommendList) {
        refreshing.value = false
        moreLoading.value = false
        // A full page of PAGESIZE items is what marks more data available.
        hasMore.value =(it.code == 200 && it?.data != null && it.data!!.size >= PAGESIZE)
        it
    }
}
