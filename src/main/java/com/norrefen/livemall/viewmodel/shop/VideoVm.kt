/*
 * Backs the video upload and edit screens. It loads video categories once at creation and searches
 * the shop's goods by keyword so a video can be linked to one. It then submits a new or edited
 * video, and every request's LiveData is returned to the caller.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Category
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.entity.shop.ListData
import com.norrefen.livemall.entity.shop.Video
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class VideoVm : PhotoVm() {

    private val category = RetrofitHelper.service.getVideoCategory2()

    fun getCategory(): LiveData<ApiResponse<ListData<Category>>> {
        return category
    }

    fun searchGood(keyword: String): LiveData<ApiResponse<ListData<Good>>> {
        // The third search argument is always sent empty.
        return RetrofitHelper.service.searchGood(AppData.user?.myShopId ?: -1, keyword, "")
    }

    /**
     * Each !! throws NullPointerException before any request if the user or any of img, video,
     * name, content or good_id is null; category is passed as it is.
     */
    fun uploadVideo(video: Video): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.addVideo(
            AppData.user!!.myShopId,
            video.img!!,
            video.video!!,
            video.name!!,
            video.content!!,
            video.good_id!!,
            video.category
        )
    }

    /**
     * This makes the same null checks as uploadVideo and sends the video's id first to select the
     * record to change.
     */
    fun editVideo(video: Video): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.editVideo(
            video.id,
            AppData.user!!.myShopId,
            video.img!!,
            video.video!!,
            video.name!!,
            video.content!!,
            video.good_id!!,
            video.category
        )
    }

}
