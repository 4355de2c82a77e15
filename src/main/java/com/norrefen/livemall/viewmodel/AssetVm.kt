/*
 * Sends a withdrawal request for the user's shop with the name, bank, card and money strings
 * passed through unchanged.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class AssetVm : ViewModel() {

    fun withdraw(
        name: String,
        bank: String,
        card: String,
        money: String
    ): LiveData<ApiResponse<Any>> {
        // The !! throws NullPointerException when AppData.user is null.
        return RetrofitHelper.service.withdraw(
            AppData.user!!.myShopId, name, bank, card, money
        )
    }

}
