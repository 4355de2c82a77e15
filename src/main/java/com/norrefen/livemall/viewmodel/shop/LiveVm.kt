/*
 * Live-room view model for the current seller. Each request is keyed on the live, shop or user id
 * in AppData.user, and -1 is sent when no user is set. Each page emission reloads the goods list,
 * and goodPage resets the refreshing and loading flags and sets hasMore before passing the
 * response on. The viewer count is polled in a loop, while the other methods forward their
 * arguments to RetrofitHelper.service.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

class LiveVm : ListVm() {
    /**
     * Each new page value replaces the previous request with a fresh getLiveGoodList call; the
     * page value itself is not passed, only the live id.
     */
    private val goodList = page.switchMap {
        RetrofitHelper.service.getLiveGoodList(AppData.user?.myLiveId ?: -1)
    }

    val goodPage = goodList.map {
        refreshing.value = false
        moreLoading.value = false
        // More pages are assumed only for a 200 code with a non-null list of at least 10 items: 10
        // items gives true, 9 gives false, and any other code gives false.
        hasMore.value = it.code == 200 && it.data != null && it.data!!.list.size >= 10
        it
    }

    /**
     * Built once at construction, so it uses the ids AppData.user holds at that moment.
     */
    val liveRoom =
        RetrofitHelper.service.getLiveDetail(AppData.user?.myLiveId ?: -1, AppData.user?.userid ?: -1)

    // Polls the viewer count every 15 seconds while observed
    val watchnum = liveData {
        // The first count arrives only after 15 seconds, including after each restart of the
        // block.
        delay(15000L)
        // The loop ends only when the liveData builder cancels its coroutine after losing its
        // observers.
        while (true) {
            emit(RetrofitHelper.service.getWatchnum(AppData.user?.myLiveId ?: -1))
            delay(15000L)
        }
    }

    fun upload(file: MultipartBody.Part, type: String = "cover") =
        RetrofitHelper.service.uploadFile(file, type)

    fun getLiveCategory() = RetrofitHelper.service.getLiveCategory2()

    /**
     * The !! throws when no user is set, where the other user-based methods fall back to -1;
     * addGood has the same precondition.
     */
    fun applyLiveRoom(categoryid: String, name: String, img: String) =
        RetrofitHelper.service.applyLiveRoom(AppData.user!!.myShopId, categoryid, name, img)

    fun checkLive() = RetrofitHelper.service.checkLiveRoom(AppData.user?.myShopId ?: -1)

    fun searchGood(keyword: String) = RetrofitHelper.service.searchGood(AppData.user?.myShopId ?: -1, keyword,"")

    fun addGood(id: Long) =
        RetrofitHelper.service.addLiveGood(id, AppData.user!!.myLiveId)

    fun delGood(id: Long) = RetrofitHelper.service.deleteLiveGood(id)

    suspend fun optLiveRoom(type: Int, livetype: Int) =
        RetrofitHelper.service.optLiveRoom(AppData.user?.myShopId ?: -1, type, livetype)

    suspend fun getPushInfo() = RetrofitHelper.service.getPushInfo(
        AppData.user?.myLiveId ?: -1,
        AppData.user?.userid ?: -1
    )

    fun getShareGoods() =
        RetrofitHelper.service.getShareGoods(AppData.user?.myLiveId ?: -1)

    fun getLotsResult(goodsid: Long) = RetrofitHelper.service.getLotsResult(goodsid)

    fun forbidden(memberid: String, times: String = "86400") =
        RetrofitHelper.service.setLiveSend(AppData.user?.myLiveId ?: -1, memberid, times)

    /**
     * Optional fields default to empty strings and are forwarded in this order after the live id.
     */
    fun publish(
        img: String,
        name: String,
        type: Int,
        price: String,
        stepprice: String = "",
        starttime: String = "",
        endtime: String = "",
        tomemberid: String = "",
        delaytime: String = ""
    ) =
        RetrofitHelper.service.publishGood(
            AppData.user?.myLiveId ?: -1,
            img,
            name,
            type,
            price,
            stepprice,
            starttime,
            endtime,
            tomemberid,
            delaytime
        )

    fun getLiveGood(type: Int) =
        RetrofitHelper.service.getLiveGood(AppData.user?.myLiveId ?: -1, type)

    fun generOrder(goodid: Long) =
        RetrofitHelper.service.generOrder(AppData.user?.myLiveId ?: -1, goodid)

    // Follow type 1 is a shop, 0 a live room.
    fun doFollow(merchid: Long) = RetrofitHelper.service.doFollow(AppData.user?.userid ?: -1, 1, merchid)

    fun followLive(id: Long) = RetrofitHelper.service.doFollow(AppData.user?.userid ?: -1, 0, id)

    fun updLivePreview(type: Int, id: Long) = RetrofitHelper.service.updLivePreview(type, id)

    fun updLivePreview2(type: Int, id: Long, time: String, img: String, theme: String) =
        RetrofitHelper.service.updLivePreview(type, id, time, img, theme)

    /**
     * Naming theme leaves the service's img parameter at its default.
     */
    fun updLivePreview3(type: Int, id: Long, time: String, theme: String) =
        RetrofitHelper.service.updLivePreview(type, id, time, theme = theme)

    fun updLivePreviewCancel(type: Int, id: Long) = RetrofitHelper.service.updLivePreview(type, id)

    fun updLiveImg(id: Long, img: String) = RetrofitHelper.service.updLiveImg(id, img)
}
