/*
 * Thin wrappers that fetch, add and remove a shop's admins; each call sends the signed-in user's
 * myShopId, or -1 when that is null.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper

class AdminVm : ViewModel() {
    fun getAdminList() = RetrofitHelper.service.getAdminList(AppData.user?.myShopId?:-1)
    fun addAdmin(mobile: String) = RetrofitHelper.service.addAdmin(AppData.user?.myShopId?:-1, mobile)
    fun deleteAdmin(memberid: Long) = RetrofitHelper.service.deleteAdmin(AppData.user?.myShopId?:-1, memberid)
}
