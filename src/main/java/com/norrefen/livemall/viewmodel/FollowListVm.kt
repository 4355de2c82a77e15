/*
 * Pages the current user's follow list for one type, sending -1 as the user id when there is no
 * user or id. Each mapped response clears the loading flags and sets hasMore only for a full,
 * successful page.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class FollowListVm(var type:Int):ListVm() {
    val followList=page.switchMap {
        RetrofitHelper.service.getFollowList(AppData.user?.userid?:-1,type,it)
    }
    val followPage=followList.map {
        refreshing.value=false
        moreLoading.value=false
        hasMore.value=(it.code==200&&it.data!=null&&it.data!!.size>=PAGESIZE)
        it
    }
}
