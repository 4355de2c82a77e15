/*
 * Loads the picker data on the IO dispatcher and then, back on the caller's context, builds the
 * options picker and hands it the three item lists; building only after the load returns means
 * setPicker sees filled lists.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PickerInitializer(private val activity: ProductEditActivity2) {

    suspend fun initPicker() {
        withContext(Dispatchers.IO) {
            loadPickerData(activity)
        }
        //创建选项选择器
        activity.pvOptions = OptionsPickerBuilder(activity, PickerOptionsSelectListener(activity)
        )
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .build()
        //绑定选项选择器数据源
        activity.pvOptions.setPicker(activity.options1Items, activity.options2Items, activity.options3Items)
    }
}
