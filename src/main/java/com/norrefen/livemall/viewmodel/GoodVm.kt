/*
 * Serves a good's detail screen: each new page value refetches the detail, the merchant's list and
 * the event goods, and the mapped results reset ListVm's loading flags. latestPrice polls on its
 * own, and the methods start single requests keyed by the current user, or -1 without one.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Goods
import com.norrefen.livemall.entity.Latest
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService
import com.norrefen.livemall.net.RetrofitHelper
import kotlinx.coroutines.delay
import java.math.RoundingMode
import java.text.DecimalFormat

class GoodVm(goodid: Long) : ListVm() {

    /**
     * Formats to two decimals rounding half up, so 0.125 becomes "0.13" and 1.5 becomes "1.50".
     */
    val decimalFormat=DecimalFormat("0.00").apply {
        roundingMode=RoundingMode.HALF_UP
    }

    val detail = Transformations.switchMap(page) {
        RetrofitHelper.service.getGoodDetail(goodid)
    }

    val good=MutableLiveData<Good>()

    val resttime=MutableLiveData<String>()

    /**
     * Reads good.value with !!, so good must be set before page emits or this throws.
     */
    val goodList=Transformations.switchMap(page){
        RetrofitHelper.service.getMerchQualityList(good.value!!.merchid,it)
    }

    val goodPage: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.map(goodList) {
        refreshing.value = false
        moreLoading.value = false
        // More pages are flagged only for a successful page of at least 1000 items.
        hasMore.value =(it.code == 200 && it?.data != null && it.data!!.size >= 1000)
        it
    }

    /**
     * 新人活动商品, one page per page value; EventAct shows the last page it got.
     */
    val eventGoodPage: LiveData<ApiResponse<ArrayList<Goods>>> = Transformations.map(
        Transformations.switchMap(page) { RetrofitHelper.service.getEventGoods(it) }
    ) {
        refreshing.value = false
        moreLoading.value = false
        // Unlike goodPage, this compares against ApiService.PAGESIZE.
        hasMore.value = it.code == 200 && it.data != null && it.data!!.size >= ApiService.PAGESIZE
        it
    }

    /**
     * Splits milliseconds by integer division, so 90061000 gives 1天1小时1分钟1秒.
     */
    fun getRestTime(rest:Long):String{
        var restSecond=rest
        val day=restSecond/(24*60*60*1000)

        restSecond-=day*24*60*60*1000

        val hour=restSecond/(60*60*1000)

        restSecond-=hour*60*60*1000

        val minute=restSecond/(60*1000)

        restSecond-=minute*60*1000

        val second=restSecond/(1000)

        return "$day"+"天$hour"+"小时$minute"+"分钟$second"+"秒"
    }

    fun offer(price: String)=RetrofitHelper.service.offer(AppData.user!!.userid,good.value!!.goodid,price)

    /**
     * Emits a fresh response every second while observed; the liveData builder cancels the loop
     * once inactive and restarts it when observed again.
     */
    val latestPrice=liveData<ApiResponse<Latest>> {
        while (true) {
            emit(RetrofitHelper.service.getLatestPrice(AppData.user?.userid ?: -1, goodid))
            delay(1_000)
        }
    }

    /**
     * 收藏
     */
    fun doFav(id:Long) = RetrofitHelper.service.doFav(
        AppData.user?.userid ?: -1,
        0,
        id
    )

    /**
     * 关注
     */
    fun doFollow(id:Long) = RetrofitHelper.service.doFollow(
        AppData.user?.userid ?: -1,
        1,
        id
    )
}
