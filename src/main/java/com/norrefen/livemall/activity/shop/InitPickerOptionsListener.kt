/*
 * Takes the three indices chosen in the pickerview options picker and writes the matching
 * province, city and area names, joined together, into the origin field.
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import android.widget.EditText
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.norrefen.livemall.R

/**
 * 监听省市区选择结果
 */
class InitPickerOptionsListener(private val activity: ProductEditActivity) : OnOptionsSelectListener {

    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        // Each level stays empty when its list is empty. With options1 = 2 and options2 = 0, the
        // city comes from options2Items[2][0], in the nested layout built by loadPickerData.
        var province = ""
        var city = ""
        var area = ""
        //返回的分别是三个级别的选中位置
        if (activity.options1Items.isNotEmpty())
            province = activity.options1Items[options1]
        if (activity.options2Items.isNotEmpty() && activity.options2Items[options1].isNotEmpty())
            city = activity.options2Items[options1][options2]
        if (activity.options2Items.isNotEmpty() && activity.options3Items[options1].isNotEmpty() && activity.options3Items[options1][options2].isNotEmpty())
            area = activity.options3Items[options1][options2][options3]
        // The parts are joined with no separator.
        val origin = "$province$city$area"
        activity.findViewById<EditText>(R.id.origin).setText(origin)
    }
}
