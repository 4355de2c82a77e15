/*
 * Builds the full-width popup used to pick the product's shelf state. It fills
 * activity.stateAdapter with two labels. A click writes the label to R.id.statetext, stores the
 * clicked index in activity.good.state, and closes the window. Closing the popup by any route
 * clears the activity's dimming.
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

class StateSelectorCreator(private val activity: ProductEditActivity) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val popupWindow = PopupWindow(activity)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        //设置外部可点击
        popupWindow.isOutsideTouchable = true

        //设置焦点为可点击
        popupWindow.isFocusable = true
        popupWindow.contentView = activity.layoutInflater.inflate(R.layout.layout_open_select, null)
        val recyclerView = popupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // The adapter belongs to the activity, so each invoke refills and rewires the same
        // instance.
        recyclerView.adapter = activity.stateAdapter
        // The index is the stored value: position 0 is 下架 (off shelf) and 1 is 上架 (on shelf).
        activity.stateAdapter.setList(listOf("下架", "上架"))
        activity.stateAdapter.setOnItemClickListener { adapter, view, position ->
            activity.findViewById<TextView>(R.id.statetext).text = activity.stateAdapter.data[position].toString()
            activity.good.state = position
            popupWindow.dismiss()
        }
        // Runs for every dismissal, whether from an item click or an outside touch.
        popupWindow.setOnDismissListener { activity.isDimmed(false) }
        return popupWindow
    }
}
