/*
 * Wraps the shop-opening calls of the shared Retrofit service, so a screen gets each request
 * straight from the service without caching or transforming it. Uploads and the category, business
 * and sell-category lookups feed values into step1 and step2.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.MultipartBody

class OpenShopVm : ViewModel() {
    /**
     * Uploads default to the "idcard" type unless the caller passes another.
     */
    fun upload(file: MultipartBody.Part, type: String = "idcard") = RetrofitHelper.service.uploadFile(file, type = type)
    fun getOpenInfo() = RetrofitHelper.service.getOpenShopInfo()
    fun getCategory() = RetrofitHelper.service.getTopCategory()
    fun getMerchCategory() = RetrofitHelper.service.getMerchCategory()
    fun getMerchBuiness() = RetrofitHelper.service.getMerchBusiness()
    fun getMerchSellcate() = RetrofitHelper.service.getMerchSellcate()
    /**
     * The user id comes from AppData at call time, and -1 is sent when no user is logged in.
     */
    fun step1(avatar: String, store_name: String, description: String, weixin: String, mobile: String, bg_image: String) = RetrofitHelper.service.openShopStep1(avatar,
            store_name, description, weixin, mobile, bg_image, AppData.user?.userid ?: -1)

    /**
     * Every argument is passed through unchanged and in the same order, so the parameter order
     * must match openShopStep2.
     */
    fun step2(id: String, categoryid: String, businessid: String, sellid: String,
              realname: String, idcard: String, idcard_front: String, idcard_back: String, idcard_hold: String, business_license: String, bank_account: String) = RetrofitHelper.service.openShopStep2(
            id, categoryid, businessid, sellid,
            realname, idcard, idcard_front, idcard_back, idcard_hold,business_license, bank_account
    )

}
