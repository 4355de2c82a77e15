/*
 * Edits a receiving address held in the refund fields of a Merch passed in the intent under
 * "merch". The three input fields are prefilled from those fields. A province/city/area picker is
 * built from the bundled province.json asset, and a pick is written into the region view as three
 * newline-separated lines. Confirm checks all four fields, copies them back onto the Merch and
 * sends it through MerchVm.updateMerchInfo. On a response it returns the Merch as "data" with
 * RESULT_OK and closes.
 */
package com.norrefen.livemall.activity.shop

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.JsonBean
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.MerchVm

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

class AddressActivity : BaseActivity() {
    private lateinit var pvOptions: OptionsPickerView<String>
    /**
     * These three lists are parallel: options1Items[p] is a province name, options2Items[p][c] a
     * city in it and options3Items[p][c][a] an area in that city. initPicker fills them once, and
     * the picker listener reads them with the same indices.
     */
    private val options1Items = ArrayList<String>()
    private val options2Items = ArrayList<List<String>>()
    private val options3Items = ArrayList<List<List<String>>>()

    /**
     * The lazy delegate creates the activity-scoped MerchVm on first use, which is the confirm
     * tap.
     */
    private val vm: MerchVm by lazy { ViewModelProvider(this).get(MerchVm::class.java) }
    /**
     * This getter reads the intent extra again on every access instead of keeping it in a field.
     */
    private val merch: Merch
        get() = intent.getSerializableExtra("merch") as Merch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)

        val subject = findViewById<TextView>(R.id.subject)
        subject.text = "编辑收货地址"

        val back = findViewById<FrameLayout>(R.id.back)
        back.setOnClickListener { finish() }

        val receiver = findViewById<EditText>(R.id.receiver)
        // The receiver and phone fields are prefilled from refund_link and refund_mobile. Confirm
        // later writes the edited values back to those same fields.
        receiver.setText(merch.merchinfo.refund_link)

        val phone = findViewById<EditText>(R.id.phone)
        phone.setText(merch.merchinfo.refund_mobile)

        val location = findViewById<LinearLayout>(R.id.location)
        location.setOnClickListener {
            hideSoft()
            // pvOptions is assigned only after initPicker has loaded the province data, so a
            // tap before that load has finished does nothing.
            if (::pvOptions.isInitialized) pvOptions.show()
        }

        val confirm = findViewById<Button>(R.id.confirm)
        confirm.setOnClickListener {
            // Each check stops at the first blank field and shows its own toast, so only one
            // message appears per tap.
            val receiverTxt = findViewById<EditText>(R.id.receiver)
            if (receiverTxt.text.isNullOrBlank()) {
                Toast.makeText(this, "请填写收货人", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val phoneTxt = findViewById<EditText>(R.id.phone)
            if (phoneTxt.text.isNullOrBlank()) {
                Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val region = findViewById<TextView>(R.id.region)
            if (region.text.isNullOrBlank()) {
                Toast.makeText(this, "请填写所在地区", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val detail = findViewById<EditText>(R.id.detail)
            if (detail.text.isNullOrBlank()) {
                Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The picker writes region text as "province\ncity\narea". For example, "A\nB\nC"
            // splits into ["A","B","C"], and the address becomes "ABC" followed by the detail
            // text.
            val areaString = (region.text.toString()).split("\n")
            merch.merchinfo.refund_link = findViewById<EditText>(R.id.receiver).text.toString()
            merch.merchinfo.refund_mobile = findViewById<EditText>(R.id.phone).text.toString()
            // Keep the previous address if the region text does not hold three parts
            merch.merchinfo.refund_address = try {
                areaString[0] + areaString[1] + areaString[2] + findViewById<EditText>(R.id.detail).text
            } catch (e: Exception) {
                merch.merchinfo.refund_address
            }
            // The result is set and the activity finished only inside onResponse. With any other
            // outcome the screen stays open.
            vm.updateMerchInfo(merch).observe(this, ApiObserver(onResponse = {
                val intent = Intent()
                intent.putExtra("data", merch)
                setResult(RESULT_OK, intent)
                finish()
            }))
        }

        initPicker()
    }

    private fun initPicker() {
        // lifecycleScope ties the load to this activity's lifecycle. The picker is built after
        // withContext returns, back on the coroutine's original dispatcher rather than the IO one.
        lifecycleScope.launch {
            // The asset read and JSON parse run on the IO dispatcher. The three option lists are
            // filled here before the picker is built.
            withContext(Dispatchers.IO) {
                val stringBuilder = StringBuilder()
                try {
                    val bufferedReader =
                        BufferedReader(InputStreamReader(assets.open("province.json")))
                    bufferedReader.use {
                        var line: String?
                        while (bufferedReader.readLine().also { line = it } != null) {
                            stringBuilder.append(line)
                        }
                    }
                } catch (e: IOException) {
                    // After a read failure the builder can be empty or partial. The JSONArray
                    // parse below then throws and is caught, leaving the lists empty.
                    e.printStackTrace()
                }

                val jsonBeanList = ArrayList<JsonBean>()
                val gson = Gson()

                try {
                    val data = JSONArray(stringBuilder.toString())
                    // optJSONObject gives null for an entry that is not an object. Its toString
                    // then yields "null", which fromJson does not turn into a JsonBean. That
                    // entry's add therefore inserts null, and the next loop throws reading its
                    // name.
                    for (i in 0 until data.length()) {
                        val entity = gson.fromJson(
                            data.optJSONObject(i).toString(),
                            JsonBean::class.java
                        )
                        jsonBeanList.add(entity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // For each province, the city names and the per-city area lists are collected in
                // the same order. This keeps city index c aligned between options2Items and
                // options3Items.
                for (i in jsonBeanList.indices) {
                    options1Items.add(jsonBeanList[i].name)
                    val cityList = ArrayList<String>()
                    val province_AreaList = ArrayList<List<String>>()
                    for (c in jsonBeanList[i].cityList.indices) {
                        val cityName = jsonBeanList[i].cityList[c].name
                        cityList.add(cityName)
                        val city_AreaList = ArrayList<String>()
                        city_AreaList.addAll(jsonBeanList[i].cityList[c].area)
                        province_AreaList.add(city_AreaList)
                    }
                    /**
                     * 添加城市数据
                     */
                    options2Items.add(cityList)
                    /**
                     * 添加地区数据
                     */
                    options3Items.add(province_AreaList)
                }
            }

            pvOptions =
                OptionsPickerBuilder(this@AddressActivity,
                    OnOptionsSelectListener { options1, option2, options3, _ ->
                        //返回的分别是三个级别的选中位置
                        val tx: String =
                            if (options1Items.isNotEmpty()) options1Items[options1] else ""
                        val tx2: String =
                            if (options2Items.isNotEmpty()) if (options2Items[options1].isNotEmpty()) options2Items[options1][option2] else "" else ""
                        // The outer test checks options2Items, not options3Items. Both lists are
                        // filled together in the same loop, so they are empty or non-empty
                        // together.
                        val tx3: String = if (options2Items.isNotEmpty()) if (options3Items[options1].isNotEmpty()) if (options3Items[options1][option2].isNotEmpty()) options3Items[options1][option2][options3] else "" else "" else ""

                        val region = findViewById<TextView>(R.id.region)
                        // Newlines separate the three levels so the confirm handler can split them
                        // back apart.
                        region.text = "$tx\n$tx2\n$tx3"
                    }).setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(16)
                    .build()

            // Passing all three lists links the wheels: changing the province wheel shows that
            // province's cities, and changing the city wheel shows that city's areas.
            pvOptions.setPicker(options1Items, options2Items, options3Items)
        }
    }
}
