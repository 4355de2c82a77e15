/*
 * Drives the profile screen from the page value inherited from ListVm. Every page change
 * re-requests the liked goods, while user info and growth rules are re-requested only when the
 * page equals startPage. goodPage passes goodList through after clearing the refreshing flag, and
 * getMyShop fetches the same user info on demand.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Growth
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import java.util.ArrayList

class MineVm: ListVm() {
    val userInfo: LiveData<ApiResponse<User>> = Transformations.switchMap(page) {
        if (it == startPage) {
            return@switchMap RetrofitHelper.service.getUserInfo(AppData.user?.userid ?: -1)
        }
        // Returning null from switchMap drops the previous source without emitting anything, so
        // observers keep the last user info on later pages.
        return@switchMap null
    }

    val growthRule: LiveData<ApiResponse<ArrayList<Growth>>> = Transformations.switchMap(page) {
        if (it == startPage) {
            return@switchMap RetrofitHelper.service.getGrowthRule()
        }
        return@switchMap null
    }

    val goodList: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.switchMap(page) {
        return@switchMap RetrofitHelper.service.getUserLike()
    }

    val goodPage: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.map(goodList) {
        refreshing.value = false
        return@map it
    }

    val offical: LiveData<ApiResponse<String>> = RetrofitHelper.service.getOffical()

    fun getMyShop(): LiveData<ApiResponse<User>> {
        return RetrofitHelper.service.getUserInfo(AppData.user?.userid ?: -1)
    }

    var officalId: String = "administrator"
}
