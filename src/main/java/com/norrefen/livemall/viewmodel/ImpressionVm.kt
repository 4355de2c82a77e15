/*
 * Fetches a shop's impressions by type 1 or 2; each getter access sends a new request.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.net.RetrofitHelper

class ImpressionVm(var merchid: Long) : ViewModel() {

    val shopBrief
        get() = RetrofitHelper.service.getShopImpression(merchid, 1)

    val shopEvaluate
        get() = RetrofitHelper.service.getShopImpression(merchid, 2)
}
