/*
 * Builds the popup for choosing a product's shelf state: a full-width white window holding a list
 * of two labels, where picking a row copies its text into the state label, stores the row index in
 * good.state and closes the window.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R

class StateSelectorFactory(private val activity: ProductEditActivity2) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val window = PopupWindow(activity)
        window.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.isOutsideTouchable = true
        // Outside touch plus focus lets a tap outside the window close it.
        window.isFocusable = true
        window.contentView = activity.layoutInflater.inflate(R.layout.layout_open_select, null)
        window.contentView.apply {
            findViewById<RecyclerView>(R.id.mylist).also {
                it.layoutManager = LinearLayoutManager(activity)
                it.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
                it.adapter = activity.stateAdapter
            }
            // The list order is the value saved: index 0 is the first label and index 1 the
            // second.
            activity.stateAdapter.setList(listOf("下架", "上架"))
            activity.stateAdapter.setOnItemClickListener { _, _, i ->
                val state = activity.findViewById<TextView>(R.id.statetext)
                state.text = activity.stateAdapter.data[i].toString()
                activity.good.state = i
                window.dismiss()
            }

        }
        // Runs on every close, whether from a row pick or an outside tap, so the dim is always
        // cleared.
        window.setOnDismissListener {
            activity.isDimmed(false)
        }
        return window
    }
}
