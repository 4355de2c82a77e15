/*
 * Builds a dialog-style date-and-time picker that writes the chosen moment into one of the
 * activity's two time fields. Which field it fills depends on the view the picker was shown for.
 */
package com.norrefen.livemall.activity.shop

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView

import java.text.SimpleDateFormat
import java.util.Locale

internal class TimePickerFactory(private val activity: LiveActivity) : () -> TimePickerView {
    override fun invoke(): TimePickerView {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // The callback compares the triggering view with activity.starttime. Any other view, not
        // only endtime, sends the result to endtime.
        val builder = TimePickerBuilder(activity) { date, v ->
            if (v == activity.starttime) {
                activity.starttime.text = simpleDateFormat.format(date)
            } else {
                activity.endtime.text = simpleDateFormat.format(date)
            }
        }
                .isDialog(true)
                .setType(booleanArrayOf(true, true, true, true, true, true))

        return builder.build()
    }
}
