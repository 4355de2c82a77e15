/*
 * Loads the user's addresses page by page and sends address add, edit and delete requests, plus
 * order address changes, to the API. Setting page from ListVm starts a request through switchMap.
 * Observers watch addressPage, whose map step resets the refreshing and loading flags and sets
 * hasMore before passing the response on. Each write method returns a new LiveData from the
 * service, and user-scoped calls send userid -1 when AppData.user is null.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class AddressVm : ListVm() {

    /**
     * switchMap drops the previous page's LiveData, so only the response for the latest page value
     * reaches addressPage.
     */
    val addressList: LiveData<ApiResponse<List<Address>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getAddressList(AppData.user?.userid ?: -1, it)
    }

    val addressPage: LiveData<ApiResponse<List<Address>>> = Transformations.map(addressList) {

        refreshing.value = false
        moreLoading.value = false

        // A 200 reply with at least PAGESIZE items sets hasMore to true; a shorter page, null data
        // or any other code sets it to false.
        hasMore.value = it.code == 200 && it.data != null && it.data!!.size >= PAGESIZE

        it

    }

    fun addAddress(address: Address): LiveData<ApiResponse<Any>> {

        val userid = AppData.user?.userid ?: -1

        val addr = address.address ?: ""
        val city = address.city ?: ""
        val district = address.district ?: ""
        val mobile = address.mobile ?: ""
        val province = address.province ?: ""
        val name = address.realname ?: ""
        // A null or false is_default sends "0", and only true sends "1"; null text fields above
        // are sent as empty strings.
        val isdefault = if (address.is_default == true) "1" else "0"

        return RetrofitHelper.service.addAddress(
            userid, addr, city, district, mobile, province, name,
            isdefault
        )

    }

    fun editAddress(address: Address): LiveData<ApiResponse<Any>> {

        val userid = AppData.user?.userid ?: -1
        // The address id picks the record to update; the other fields are normalised the same way
        // as in addAddress.
        val id = address.id

        val addr = address.address ?: ""
        val city = address.city ?: ""
        val district = address.district ?: ""
        val mobile = address.mobile ?: ""
        val province = address.province ?: ""
        val name = address.realname ?: ""
        val isdefault = if (address.is_default == true) "1" else "0"

        return RetrofitHelper.service.editAddress(
            userid, id, addr, city, district, mobile, province, name,
            isdefault
        )
    }

    fun deleteAddress(address: Address): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.deleteAddress(address.id)
    }

    fun changeAddress(address: Address, order: Order): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.changeAddress(order.id, address.id)
    }

}
