/*
 * Requests one share order's detail by id once, when the model is created.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.net.RetrofitHelper

class JointDetailVm(orderid:Long):ViewModel() {

    val detail=RetrofitHelper.service.getShareDetail(orderid)
}
