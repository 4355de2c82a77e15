/*
 * Wraps the shop's product endpoints of RetrofitHelper.service as calls that return LiveData:
 * opening the product warehouse, loading warehouse info, categories, warehouses, materials and one
 * product's detail, creating and editing a product, and uploading a product image. Each method
 * starts its request when called and hands back the service's LiveData, which the caller observes
 * for the ApiResponse. Calls that need the shop id read AppData.user with !!. Image upload builds
 * a multipart part and passes it, tagged "good", to the upload method inherited from PhotoVm.
 */
package com.norrefen.livemall.viewmodel.shop

import android.app.Activity
import androidx.lifecycle.LiveData
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Category
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.entity.shop.ListData
import com.norrefen.livemall.entity.shop.Material
import com.norrefen.livemall.entity.shop.Warehouse
import com.norrefen.livemall.entity.shop.WarehouseInfo
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class ProductVm : PhotoVm() {


    /**
     * Throws NullPointerException when AppData.user is null, before any request is made;
     * getWarehouseInfo behaves the same way.
     */
    fun openProductHouse(): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.doOpen(AppData.user!!.myShopId)
    }

    fun getWarehouseInfo(): LiveData<ApiResponse<WarehouseInfo>> {
        return RetrofitHelper.service.getWarehouseInfo(AppData.user!!.myShopId)
    }

    /**
     * The category, warehouse and material calls send no shop id and read no user, so they work
     * without a signed-in user.
     */
    fun getCategory(): LiveData<ApiResponse<ListData<Category>>> {
        return RetrofitHelper.service.getGoodCategory()
    }

    fun getWarehouse(): LiveData<ApiResponse<ListData<Warehouse>>> {
        return RetrofitHelper.service.getWarehouse()
    }

    fun getMeterial(): LiveData<ApiResponse<ListData<Material>>> {
        return RetrofitHelper.service.getMaterial()
    }

    fun getGoodDetail(id: Long): LiveData<ApiResponse<Good>> {
        return RetrofitHelper.service.getGoodDetail2(id)
    }

    /**
     * Every nullable text field is sent as an empty string rather than left out, so a Good with a
     * null title posts title as "". Stock, type, category_id and freeshipping go through
     * unchanged. Creating a product also sends marketprice and the chipped fields.
     */
    fun addGood(good: Good): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.addGood(
            id = good.mer_id,
            type = good.type,
            catid = good.category_id,
            place = good.place ?: "",
            spec = good.spec ?: "",
            material = good.material ?: "",
            title = good.title ?: "",
            description = good.description ?: "",
            stock = good.stock,
            warehouse = good.warehouse ?: "",
            productprice = good.productprice ?: "",
            marketprice = good.marketprice ?: "",
            freeshipping = good.freeshipping,
            thumb = good.thumb ?: "",
            thumbs = good.thumbs ?: "",
            weight = good.weight ?: "",
            stepprice = good.stepprice ?: "",
            delaytime = good.delaytime ?: "",
            starttime = good.auction_start_time ?: "",
            endtime = good.auction_end_time ?: "",
            expressprice = good.expressprice ?: "",
            ischipped = good.ischipped ?: "",
            num = good.chipped_num ?: "",
            chipped_price = good.chipped_price ?: ""
        )
    }

    /**
     * Unlike addGood, this sends the product id, sn, startprice and state (as status), and leaves
     * out marketprice and the chipped fields. Nullable strings are again sent as empty.
     */
    fun updateGood(good: Good): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.editGood(
            id = good.id,
            merch = good.mer_id,
            type = good.type,
            catid = good.category_id,
            place = good.place ?: "",
            spec = good.spec ?: "",
            material = good.material ?: "",
            title = good.title ?: "",
            description = good.description ?: "",
            sn = good.sn ?: "",
            stock = good.stock,
            warehouse = good.warehouse ?: "",
            productprice = good.productprice ?: "",
            freeshipping = good.freeshipping,
            thumb = good.thumb ?: "",
            thumbs = good.thumbs ?: "",
            weight = good.weight ?: "",
            stepprice = good.stepprice ?: "",
            delaytime = good.delaytime ?: "",
            starttime = good.auction_start_time ?: "",
            endtime = good.auction_end_time ?: "",
            startprice = good.startprice ?: "",
            status = good.state,
            expressprice = good.expressprice ?: ""
        )
    }

    /**
     * Uploads the picked file at path as a product image; the LiveData carries its URL.
     */
    fun upload(activity: Activity, path: String): LiveData<ApiResponse<String>> {
        // The part's field name is "file" and its filename is the last path segment, so
        // "/sdcard/a/pic.jpg" gives "pic.jpg". The file's bytes are read when the request body is
        // written, not here.
        val file = File(path)
        return upload(MultipartBody.Part.createFormData("file", file.name,
            file.asRequestBody("multipart/form-data".toMediaTypeOrNull())), "good")
    }
}
