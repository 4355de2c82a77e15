/*
 * Loads a paged trace list of goods for the current user and a fixed type, then derives the list's
 * loading and has-more flags from each response. Observe tracePage rather than only traceList,
 * because the map runs only while tracePage has an observer.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class TraceListVm : ListVm {
    var type :Int = 0
    constructor(type: Int) : super(){
        this.type = type
    }
    /**
     * Each new page value starts a fresh request for that page; a missing user sends -1 as the id.
     */
    val traceList: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.switchMap(page){
        RetrofitHelper.service.getTraceList(AppData.user?.userid?:-1,type,it)
    }

    val tracePage : LiveData<ApiResponse<ArrayList<Good>>> = Transformations.map(traceList){
        refreshing.value=false
        moreLoading.value=false
        val success = (it.code == 200 && it.data != null)
        // Ten items is the full-page threshold: a reply with 10 items leaves hasMore true, while
        // one with 7 turns it false.
        val dataNotNull = (it.data != null && it.data?.size?:0 >= 10)
        hasMore.value = (success && dataNotNull)
        it
    }
}
