/*
 * Loads the three levels of option data for a ProductEditActivity and then builds its options
 * picker. initPicker suspends while activity.loadPickerData runs on the IO dispatcher. It then
 * builds the picker back on the caller's context and hands it the three item lists.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.norrefen.livemall.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitPickerCoroutine(private val activity: ProductEditActivity) {

    suspend fun initPicker() {
        withContext(Dispatchers.IO) {
            activity.loadPickerData()
        }
        activity.pvOptions = OptionsPickerBuilder(activity, InitPickerOptionsListener(activity))
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .build()
        // This must run after the load and the build, because setPicker reads options1Items to
        // options3Items as they stand at that moment.
        activity.pvOptions.setPicker(activity.options1Items, activity.options2Items, activity.options3Items)
    }


}
