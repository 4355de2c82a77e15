/*
 * Builds a full-width popup that lets the user pick a delay value for the activity's delay field.
 * The list is backed by the activity's shared delayAdapter, so each invocation resets that
 * adapter's data and replaces its click listener. Picking a row writes the value into the activity
 * and closes the popup.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrefen.livemall.R

internal class DelayPopupProvider(private val activity: LiveActivity) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val p = PopupWindow(activity)
        p.width = LinearLayout.LayoutParams.MATCH_PARENT
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT
        p.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        p.isOutsideTouchable = true
        p.isFocusable = true
        val view = activity.layoutInflater.inflate(R.layout.layout_open_select, null)
        p.contentView = view

        val delays = p.contentView.findViewById<RecyclerView>(R.id.list)
        delays.layoutManager = LinearLayoutManager(activity)
        delays.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        delays.adapter = activity.delayAdapter
        // The options are fixed strings, so the adapter's data holds exactly these two entries
        // after each invocation.
        activity.delayAdapter.setList(listOf("10", "30"))

        // Tapping row 1 writes "30" into activity.delay, then dismissing also triggers the dismiss
        // listener below.
        activity.delayAdapter.setOnItemClickListener { adapter, _, position ->
            activity.delay.setText(adapter.data[position].toString())
            p.dismiss()
        }

        // Any dismissal, whether from a pick or an outside touch, calls isDimmed(false) on the
        // activity.
        p.setOnDismissListener {
            activity.isDimmed(false)
        }

        return p
    }
}
