/*
 * Reads the province.json asset, parses each array element into a JsonBean with Gson, and flattens
 * the result into three parallel lists on the activity. Index i means the same province in
 * options1Items, options2Items and options3Items. Index c inside options2Items[i] and
 * options3Items[i] means the same city. InitPickerOptionsListener depends on this alignment to
 * look names up by picker position. One variant fills ProductEditActivity and the other fills
 * ProductEditActivity2.
 */
package com.norrefen.livemall.activity.shop

import com.google.gson.Gson
import com.norrefen.livemall.entity.JsonBean
import kotlinx.coroutines.CoroutineScope
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray

fun ProductEditActivity.loadPickerData() {
    val buffer = StringBuilder()
    try {
        BufferedReader(InputStreamReader(assets.open("province.json"))).use { reader ->
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                buffer.append(line)
            }
        }
    } catch (e: IOException) {
        // A read failure is only printed; the buffer stays empty or partial, and the parse below
        // then fails and is caught.
        e.printStackTrace()
    }
    val jsonArray = buffer.toString()
    val jsonBean = ArrayList<JsonBean>()
    try {
        val data = JSONArray(jsonArray)
        val gson = Gson()
        for (i in 0 until data.length()) {
            val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
            jsonBean.add(entity)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // The lists are appended to and never cleared here, so a second call adds every province again
    // after the first set.
    for (i in jsonBean.indices) {  //遍历省份
        options1Items.add(jsonBean[i].name)
        val cityList = ArrayList<String>()  //该省的城市列表（第二级）
        val provinceAreaList = ArrayList<ArrayList<String>>() //该省的所有地区列表（第三级）
        for (c in jsonBean[i].cityList.indices) {  //遍历该省份的所有城市
            cityList.add(jsonBean[i].cityList[c].name)
            val cityAreaList = ArrayList<String>() //该城市的所有地区列表
            cityAreaList.addAll(jsonBean[i].cityList[c].area)
            provinceAreaList.add(cityAreaList) //添加该省所有地区数据
        }
        options2Items.add(cityList) //添加城市数据
        options3Items.add(provinceAreaList) //添加地区数据
    }
}

/**
 * Does the same parsing for ProductEditActivity2. It switches no dispatcher itself, so the file
 * read runs on whatever thread the calling scope uses.
 */
internal suspend fun CoroutineScope.loadPickerData(
    activity: ProductEditActivity2
) {
    //解析省市区数据
    val sb = StringBuilder()
    try {
        BufferedReader(InputStreamReader(activity.assets.open("province.json"))).use { br ->
            var line = ""
            // When readLine returns null, line keeps its previous value, but the loop stops before
            // appending it again.
            while (br.readLine().also { it?.let { line = it } } != null) {
                sb.append(line)
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    val result = sb.toString()
    val list = ArrayList<JsonBean>()
    try {
        val data = JSONArray(result)
        val gson = Gson();
        for (i in 0 until data.length()) {
            val value = data.optJSONObject(i).toString()
            val entity: JsonBean = gson.fromJson(value, JsonBean::class.java)
            list.add(entity)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    for (i in list.indices) { //遍历省份
        activity.options1Items.add(list[i].name)
        val cityList = ArrayList<String>() //该省的城市列表（第二级）
        val provinceAreaList = ArrayList<ArrayList<String>>() //该省的所有地区列表（第三极)
        for (c in 0 until list[i].cityList.size) { //遍历该省份的所有城市
            val cityName: String = list[i].cityList[c].name
            cityList.add(cityName) //添加城市
            val city_AreaList = ArrayList<String>() //该城市的所有地区列表
            city_AreaList.addAll(list[i].cityList[c].area)
            provinceAreaList.add(city_AreaList) //添加该省所有地区数据
        }

        /*
         * 添加城市数据
         */activity.options2Items.add(cityList)

        /*
         * 添加地区数据
         */activity.options3Items.add(provinceAreaList)
    }
}
