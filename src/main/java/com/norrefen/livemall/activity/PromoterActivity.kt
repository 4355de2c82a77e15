/*
 * Lets the user apply to become a promoter by entering a name, a phone number and a region chosen
 * in a three-level province, city and area picker. onCreate wires up the clicks and starts
 * initPicker. initPicker reads province.json from assets on the IO dispatcher, flattens it into
 * three parallel option lists, then builds pvOptions from them. The picker's callback writes the
 * chosen region into the details field, and onClick checks that field with the other inputs before
 * calling viewModel.userAgencyInfo.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.JsonBean
import com.norrefen.livemall.util.RegularUtils
import com.norrefen.livemall.viewmodel.DepositListVmFactory
import com.norrefen.livemall.viewmodel.PromoterViewModel
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_promoter.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class PromoterActivity : ScopedActivity(), View.OnClickListener {

    /**
     * Created lazily, so the view model is only requested when the form is first submitted.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this, DepositListVmFactory(1)
        ).get(PromoterViewModel::class.java)
    }

    // ----------------省市区选择器
    val options1Items = ArrayList<String>()
    /**
     * Index i holds the city names of province i in options1Items.
     */
    val options2Items = ArrayList<List<String>>()
    /**
     * options3Items[i][c] holds the area names of city c in province i; all three lists grow
     * together, so their outer sizes match.
     */
    val options3Items = ArrayList<List<List<String>>>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promoter)
        subject.text = "分享注册"

        submit_application.setOnClickListener(this)
        text_promoter_details.setOnClickListener(this)
        // With no key listener the keyboard cannot type here, so the region can only be set
        // through the picker.
        text_promoter_details.keyListener = null

        initPicker()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit_application -> {
                val editName = text_promoter_name.text.toString().trim()
                val editPhone = text_promoter_phone.text.toString().trim()

                val editDetails = text_promoter_details.text.toString().trim()

                // The checks run in order and return at the first failure, so only one toast shows
                // per tap.
                if (TextUtils.isEmpty(editName)) {
                    val str = getString(R.string.bank_card_tip_edit_name)
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(editPhone)) {
                    val str = getString(R.string.promoter_edit_phone)
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(editDetails)) {
                    val str = getString(R.string.promoter_edit_details)
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
                    return
                }
                if (RegularUtils.isMobile(editPhone)) {
                    val str = getString(R.string.bank_card_phone)
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
                    return
                }
                // Each submit tap sends a new request and adds a new observer tied to this
                // activity's lifecycle. Only code 200 is acted on; any other result leaves the
                // screen open with no message.
                viewModel.userAgencyInfo(editName, editPhone, editDetails).observe(this@PromoterActivity,
                    Observer { result ->
                        if (result.code == 200) {
                            Toast.makeText(this@PromoterActivity, "你已成为推广者", Toast.LENGTH_SHORT).show()
                            // RESULT_OK tells the calling screen the user is now a promoter before
                            // this one closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
            }
            R.id.text_promoter_details -> {
                hideSoft()
                // Until initPicker finishes, pvOptions is uninitialized and the tap only hides the
                // keyboard.
                if (::pvOptions.isInitialized) pvOptions.show()
            }
        }
    }


    lateinit var pvOptions: OptionsPickerView<String>

    private fun initPicker() {
        launch {
            // Reading and parsing run off the main thread; the picker built after this block uses
            // the lists filled here.
            withContext(Dispatchers.IO) {
                // assets下面新建的省市JSON文件
                val json = StringBuilder()
                try {// 获得assets资源管理器
                    val assetManager = assets
                    // 使用IO流读取json文件内容
                    BufferedReader(
                        InputStreamReader(assetManager.open("province.json"))).use { reader ->
                        var line: String? = null
                        // readLine both stores the line and returns null at end of file; lines are
                        // joined without newlines, which JSON parsing accepts.
                        while (reader.readLine().also { line = it } != null) {
                            json.append(line)
                        }
                    }
                } catch (e: IOException) {
                    // A read error is only logged; whatever text was read so far still goes on to
                    // parsing.
                    e.printStackTrace()
                }
                val jsonBean = ArrayList<JsonBean>()
                try {
                    val data = JSONArray(json.toString())
                    val gson = Gson()
                    // Each array element is turned back into a JSON string and parsed by Gson into
                    // a JsonBean.
                    for (i in 0 until data.length()) {
                        val entity = gson.fromJson<JsonBean>(
                            data.optJSONObject(i).toString(),
                            JsonBean::class.java)
                        jsonBean.add(entity)
                    }
                } catch (e: java.lang.Exception) {
                    // A parse error is logged and keeps only the entries parsed before it,
                    // possibly none, so the picker can receive empty lists.
                    e.printStackTrace()
                }

                for (i in jsonBean.indices) { // 遍历省份
                    options1Items.add(jsonBean[i].name) // 添加省份
                    val cityList = ArrayList<String>() // 该省的城市列表（第二级）
                    val province_AreaList = ArrayList<List<String>>() // 该省的所有地区列表（第三极）
                    for (c in jsonBean[i].cityList.indices) { // 遍历该省份的所有城市
                        cityList.add(jsonBean[i].cityList[c].name) // 添加城市
                        val city_AreaList = ArrayList<String>() // 该城市的所有地区列表
                        // Copies the areas into a new list for each city.
                        city_AreaList.addAll(jsonBean[i].cityList[c]
                            .area) // 添加该城市所有地区数据
                        province_AreaList.add(city_AreaList) // 添加该省所有地区数据
                    }
                    options2Items.add(cityList) // 添加城市数据
                    options3Items.add(province_AreaList) // 添加地区数据
                }
            }

            pvOptions =
                OptionsPickerBuilder(this@PromoterActivity, OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                    val province = if (options1Items.isNullOrEmpty()) "" else options1Items[options1]
                    val city =
                        if (options2Items.isNullOrEmpty()) "" else (if (options2Items[options1].isNullOrEmpty()) "" else options2Items[options1][option2])
                    val area =
                        if (options2Items.isNullOrEmpty()) "" else (if (options3Items[options1].isNullOrEmpty()) "" else (if (options3Items[options1][option2].isNullOrEmpty()) "" else options3Items[options1][option2][options3]))
                    // The parts are joined with no separator, so the province, city and area names
                    // run together in the field.
                    val areas = "" + province + city + area
                    text_promoter_details.setText(areas)
                })
                    .setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(16)
                    .build()

            // Passing all three lists links the wheels, so the second and third follow the
            // selection in the first.
            pvOptions.setPicker(options1Items, options2Items, options3Items) //三级选择器
        }
    }
}
