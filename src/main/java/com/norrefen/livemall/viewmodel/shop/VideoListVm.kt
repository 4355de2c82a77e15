/*
 * Pages the shop's videos. Each value posted to the inherited page LiveData fetches that page for
 * the current categoryId, and a map updates ListVm's loading and paging flags before the response
 * reaches the screen. Categories are requested once at creation.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Category
import com.norrefen.livemall.entity.shop.ListData
import com.norrefen.livemall.entity.shop.Page
import com.norrefen.livemall.entity.shop.Video
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class VideoListVm : ListVm() {

    private val videoList =
        Transformations.switchMap(page) {
            RetrofitHelper.service.getVideoList(AppData.user?.myShopId ?: -1, categoryId, it)
        }

    private val videoPage = Transformations.map(videoList) {
        refreshing.value = false
        moreLoading.value = false
        // A page of 10 or more items counts as full: 10 items leaves hasMore true, while 7 items,
        // a missing list or any code other than 200 sets it false.
        hasMore.value = it.code == 200 && (it.data?.list?.size ?: 0) >= 10
        return@map it
    }

    fun getVideoPage(): LiveData<ApiResponse<Page<Video>>> {
        return videoPage
    }

    private val category = RetrofitHelper.service.getVideoCategory2()

    fun getCategory(): LiveData<ApiResponse<ListData<Category>>> {
        return category
    }

    private var categoryId: String = ""

    fun getCategoryId() = categoryId

    /**
     * The value is only stored and takes effect on the next page value, so set it before posting a
     * page.
     */
    fun setCategoryId(categoryId: String) {
        this.categoryId = categoryId
    }

}
