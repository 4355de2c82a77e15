/*
 * Builds a date-time picker that writes its choice into the start-time or end-time field. The text
 * takes the form yyyy-MM-dd HH:mm:ss.
 */
package com.norrefen.livemall.activity.shop

import android.widget.EditText
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.norrefen.livemall.R
import java.text.SimpleDateFormat
import java.util.Locale

class TimePickerCreator(private val activity: ProductEditActivity) : () -> TimePickerView {

    override fun invoke(): TimePickerView {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        // The view passed to the listener decides the target field. Only the starttime EditText
        // itself matches the first branch; any other view, or null, writes to endtime.
        val timePicker = TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
            when (v) {
                activity.findViewById<EditText>(R.id.starttime) -> {
                    activity.findViewById<EditText>(R.id.starttime).setText(format.format(date))
                }
                else -> {
                    activity.findViewById<EditText>(R.id.endtime).setText(format.format(date))
                }

            }
        }).setType(booleanArrayOf(true, true, true, true, true, true)).build()

        return timePicker
    }
}
