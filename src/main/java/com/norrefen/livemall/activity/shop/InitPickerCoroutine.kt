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

/**
 * Builds the three-level province / city / region picker from the activity's option lists and
 * stores it in activity.pvOptions.
 */
class InitPickerCoroutine(private val activity: ProductEditActivity) {

    suspend fun initPicker() {
        withContext(Dispatchers.IO) {
        }

        activity.pvOptions = OptionsPickerBuilder(activity, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // The shown text comes from the flat options2Items and options3Items lists, while
                // the IDs below come from options1Items' nested sub lists, so both shapes must
                // stay parallel at every index.
                activity.findViewById<EditText>(R.id.area).setText(activity.options1Items[options1].name + " / " + activity.options2Items[options1][options2] + " / " + activity.options3Items[options1][options2][options3])
                activity.findViewById<ConstraintLayout>(R.id.openareablock).visibility = View.VISIBLE
                activity.mask.visibility = View.GONE
                activity.good.setProvinceId(activity.options1Items[options1].id)
                activity.good.setProvinceName(activity.options1Items[options1].name)
                activity.good.setCityId(activity.options1Items[options1].sub[options2].id)
                activity.good.setCityName(activity.options1Items[options1].sub[options2].name)
                activity.good.setRegionId(activity.options1Items[options1].sub[options2].sub[options3].id)
                activity.good.setRegionName(activity.options1Items[options1].sub[options2].sub[options3].name)
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .build()
        // The three lists must share the same nesting: options2Items[i] lines up with
        // options1Items[i], and options3Items[i][j] with options2Items[i][j].
        activity.pvOptions.setPicker(activity.options1Items, activity.options2Items, activity.options3Items)
    }


}
