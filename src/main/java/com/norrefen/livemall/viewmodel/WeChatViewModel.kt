package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel

import com.norrefen.livemall.net.ApiService
import com.norrefen.livemall.net.RetrofitHelper

/**
 * Has no fields; it only hands RetrofitHelper.service to callers.
 */
class WeChatViewModel : ViewModel() {
    // Only returns the API service; the arguments are not used here
    fun getAccessToken(appid: String, secret: String, code: String): ApiService = RetrofitHelper.service

}
