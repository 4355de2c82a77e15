/*
 * Lists the current shop's goods, one page at a time, filtered by the mutable criteria fields
 * below. It uses the same switchMap-then-map chain on the inherited page LiveData to fetch pages
 * and to update the refresh, load-more and hasMore flags. It also exposes warehouse and category
 * lookups, deleting a good and changing the sale state.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.entity.shop.Page
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class ProductListVm : ListVm() {
    fun getWarehouse_2() = RetrofitHelper.service.getWarehouse()
    fun getCategory_2() = RetrofitHelper.service.getGoodCategory()
//各种条件
    var warehouse = ""
    /**
     * The filters are read only when page emits. Changing them does nothing until a new page value
     * restarts the query.
     */
    var type = ""
    var category = ""
    var sn = ""
    var title = ""
    var price_start = ""
    var price_end = ""
    var date = ""
    /**
     * The sort order starts as "1". Every other filter starts empty.
     */
    var sort = "1"

    /**
     * With no signed-in user the shop id sent is -1.
     */
    private val goodList: LiveData<ApiResponse<Page<Good>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getGoodList(
            AppData.user?.myShopId ?: -1,
            warehouse,type,category,sn,title,price_start,price_end, date,sort,
                it
        )
    }
    val goodPage = Transformations.map(goodList) {
        refreshing.value = false
        moreLoading.value = false
        val data = it.data
        // Here a full page means at least 10 items. A shorter page, a non-200 code or missing data
        // ends paging.
        hasMore.value = (it.code == 200 && data != null && data.list.size >= 10)
        it
    }
    fun deleteGood(id: Long) =RetrofitHelper.service.deleteGood(id)

    /**
     * Puts the goods in ids (comma-separated) on sale as the given state and type, from start to end.
     */
    fun updGoodStateJP(ids: String, state: Int, type: Int, start: String, end: String) =
        RetrofitHelper.service.updGoodStateJP(ids, state, type, start, end)
}
