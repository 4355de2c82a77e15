/*
 * Screen for adding a new shipping address or editing an existing one. The "destination" extra
 * picks the mode: 0 means add, and any other value means edit, where the form is filled from the
 * parcelable "data" Address. initPicker reads province.json on an IO thread into three nested
 * lists and then builds a three-column region picker. The picker writes province, city and
 * district into the region text as three newline-separated lines. Confirm checks the form, splits
 * that text back apart, and calls add or edit on the view model, passing finish() as the
 * ApiObserver callback.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.JsonBean
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.AddressVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class AddressEditAct:ScopedActivity(){
    /**
     * Assigned only after the asset-loading coroutine in initPicker finishes, so the location
     * click checks isInitialized and ignores taps made before then.
     */
    lateinit var pvOptions:OptionsPickerView<String>
    /**
     * The three lists share indexes: options2Items[i] holds the city names of province
     * options1Items[i], and options3Items[i][j] holds the areas of city j in that province.
     */
    val options1Items = ArrayList<String>()
    val options2Items = ArrayList<List<String>>()
    val options3Items = ArrayList<List<List<String>>>()

    val vm by lazy { ViewModelProvider(this).get(AddressVm::class.java) }
    /**
     * Read on first access only, and only edit-mode code touches it, so add mode never needs the
     * "data" extra.
     */
    val address by lazy { intent.getParcelableExtra<Address>("data") as Address }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_address_edit)
        // 0 selects add mode, and any other value selects edit mode; the same value picks the
        // branch again in the confirm handler.
        val destination = intent.getIntExtra("destination", 0)
        val subject = findViewById<TextView>(R.id.subject)
        subject.text = if (destination == 0) {
            findViewById<TextView>(R.id.delete).visibility = View.GONE
            "添加新地址"
        } else {
            findViewById<TextView>(R.id.delete).visibility = View.VISIBLE
            findViewById<EditText>(R.id.receiver).setText(address.realname)
            findViewById<EditText>(R.id.phone).setText(address.mobile)
            val tvLocation = findViewById<TextView>(R.id.region)
            // Uses the same three-line layout the picker writes, so the confirm handler can split
            // it without changes.
            tvLocation.text = address.province+"\n"+address.city+"\n"+address.district
            // Falls back to address_info when address is null.
            findViewById<EditText>(R.id.detail).setText(address.address ?: address.address_info)
            findViewById<CheckBox>(R.id.set_default).isChecked = address.is_default ?: false
            "编辑收货地址"
        }
        findViewById<FrameLayout>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.location).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Hides the soft keyboard before showing the picker so the keyboard does not cover
                // it.
                hideSoft()
                if (this@AddressEditAct::pvOptions.isInitialized) pvOptions.show()
            }
        })
        findViewById<TextView>(R.id.delete).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The delete button is visible only in edit mode, so the address here is always
                // the one passed in.
                vm.deleteAddress(address).observe(this@AddressEditAct, ApiObserver<Any> {
                    finish()
                })
            }
        })
        findViewById<Button>(R.id.confirm).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val receiver = findViewById<EditText>(R.id.receiver)
                // Checks run in form order, and the first blank field shows its toast and stops
                // the save.
                if(receiver.text.isNullOrBlank()){
                    Toast.makeText(this@AddressEditAct,"请填写收货人",Toast.LENGTH_SHORT).show()
                    return
                }
                val telphone = findViewById<EditText>(R.id.phone)
                if(telphone.text.isNullOrBlank()){
                    Toast.makeText(this@AddressEditAct,"请填写手机号",Toast.LENGTH_SHORT).show()
                    return
                }

                val location = findViewById<TextView>(R.id.region)
                // In add mode the region stays blank until a picker choice is made.
                if(location.text.isNullOrBlank()){
                    Toast.makeText(this@AddressEditAct,"请填写所在地区",Toast.LENGTH_SHORT).show()
                    return
                }
                val detail = findViewById<EditText>(R.id.detail)
                if(detail.text.isNullOrBlank()){
                    Toast.makeText(this@AddressEditAct,"请填写详细地址",Toast.LENGTH_SHORT).show()
                    return
                }
                // region text holds province, city and district on separate lines
                val location_arr = location.text.toString().split("\n")
                // For example, "A\nB\nC" splits into [A, B, C], which fill province, city and
                // district.
                if (destination==0){
                    vm.addAddress(Address(
                        findViewById<EditText>(R.id.receiver).text.toString(),
                        findViewById<EditText>(R.id.phone).text.toString(),
                        location_arr[0],location_arr[1],location_arr[2],
                        address = findViewById<EditText>(R.id.detail).text.toString(),
                        is_default = findViewById<CheckBox>(R.id.set_default).isChecked)).observe(this@AddressEditAct, ApiObserver<Any> {
                            finish()
                        })
                }else{
                    // Edit mode changes the passed object in place, so any fields not set here are
                    // sent unchanged.
                    address.realname = findViewById<EditText>(R.id.receiver).text.toString()
                    address.mobile = findViewById<EditText>(R.id.phone).text.toString()
                    address.province= location_arr[0]
                    address.city = location_arr[1]
                    address.district = location_arr[2]
                    address.address = findViewById<EditText>(R.id.detail).text.toString()
                    address.is_default = findViewById<CheckBox>(R.id.set_default).isChecked
                    vm.editAddress(address).observe(this@AddressEditAct, ApiObserver<Any> {
                        finish()
                    })
                }
            }
        })
        initPicker()
    }

    private fun initPicker(){
        launch {
            // File reading, JSON parsing and list filling all run off the main thread, and the
            // picker is built only after withContext returns.
            withContext(Dispatchers.IO) {
                val stringBuilder = StringBuilder()
                try {
                    val assetManager = assets
                    BufferedReader(
                        InputStreamReader(assetManager.open("province.json"))
                    ).use { bf ->
                        var line: String?
                        while (bf.readLine().also { line = it } != null) {
                            stringBuilder.append(line)
                        }
                    }
                } catch (e: IOException) {
                    // If the read fails, the builder stays empty, JSONArray("") throws below and
                    // is caught, and the picker is built over empty lists.
                    e.printStackTrace()
                }
                val jsonBean = ArrayList<JsonBean>()
                val data = stringBuilder.toString()
                try {
                    val jsonArray = JSONArray(data)
                    val gson = Gson()
                    for (i in 0 until jsonArray.length()) {
                        // Each array element is turned back into a string and mapped to a JsonBean
                        // through Gson.
                        val entity = gson.fromJson(
                            jsonArray.optJSONObject(i).toString(),
                            JsonBean::class.java
                        )
                        jsonBean.add(entity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // For a province with two cities, options1Items gains its name, options2Items
                // gains a two-name list, and options3Items gains a list holding the two cities'
                // area lists.
                for (item in jsonBean.indices) {
                    options1Items.add(jsonBean[item].name)
                    val cityList = ArrayList<String>()
                    val province_AreaList = ArrayList<List<String>>()
                    for (c in jsonBean[item].cityList.indices) {
                        cityList.add(jsonBean[item].cityList[c].name)
                        val arr = ArrayList<String>()
                        arr.addAll(jsonBean[item].cityList[c].area)
                        province_AreaList.add(arr)
                    }
                    options2Items.add(cityList)
                    options3Items.add(province_AreaList)
                }
            }
            pvOptions = OptionsPickerBuilder(this@AddressEditAct,object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    val tvLocation = findViewById<TextView>(R.id.region)
                    // Missing levels become empty strings, so the result always has exactly two
                    // newlines and splits into three parts. options3Items is filled in the same
                    // loop as options2Items, so checking options2Items for emptiness covers it
                    // too.
                    tvLocation.text = (if (options1Items.isNotEmpty()) options1Items[options1] else "") + "\n" +
                            (if (options2Items.isNotEmpty()) {
                                if (!options2Items[options1].isNullOrEmpty())options2Items[options1][options2] else ""
                            }  else "") + "\n" +
                            (if (options2Items.isNotEmpty()) {
                                if (!options3Items[options1].isNullOrEmpty() && !options3Items[options1][options2].isNullOrEmpty())options3Items[options1][options2][options3] else ""
                            }  else "")
                }
            })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .build<String>()
            // Passing the nested lists links the columns, so the city and area columns follow the
            // selected province and city.
            pvOptions.setPicker(options1Items,options2Items,options3Items)
        }
    }
}
