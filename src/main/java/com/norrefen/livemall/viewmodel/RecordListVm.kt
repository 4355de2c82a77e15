/*
 * Reloads the signed-in user's auction records of the given type each time ListVm's page changes.
 * It sends -1 when no user is set.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class RecordListVm(type: Int) : ListVm() {

    private val recordList = Transformations.switchMap(page) {
        RetrofitHelper.service.getAuctionList(AppData.user?.userid ?: -1, type)
    }

    /**
     * Runs only while observed, so the loading flags are reset and hasMore cleared only through
     * getRecordPage. Each result is treated as the last page.
     */
    private val recordPage = Transformations.map(recordList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = false
        it
    }

    fun getRecordList() : LiveData<ApiResponse<ArrayList<Good>>> = recordList
    fun getRecordPage() : LiveData<ApiResponse<ArrayList<Good>>> = recordPage

}
