/*
 * Builds a date-time picker that writes the chosen moment as text into either the start or the end
 * time field of the edit screen.
 */
package com.norrefen.livemall.activity.shop

import android.widget.EditText
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.norrefen.livemall.R
import java.text.SimpleDateFormat
import java.util.Locale

class PvTimePickerFactory(private val activity: ProductEditActivity2) : () -> TimePickerView {
    override fun invoke(): TimePickerView {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return TimePickerBuilder(activity) { date, view ->
            if (view == activity.findViewById<EditText>(R.id.starttime)) {
                activity.findViewById<EditText>(R.id.starttime).setText(formatter.format(date))
            } else {
                activity.findViewById<EditText>(R.id.endtime).setText(formatter.format(date))
            }
        }
                .setType(booleanArrayOf(true, true, true, true, true, true))
                .build()
    }

}
