/*
 * Builds a popup that lists delay choices through activity.delayAdapter and fills that adapter
 * with the fixed values 10 and 30 each time it is invoked. Unlike the category popups, it has a
 * white background and no cancel button, and it sets no item click handler here. Dismissing it
 * undims the activity.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import org.jetbrains.anko.find

class DelaySelector(private val activity: ProductEditActivity) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val delayWindow = PopupWindow(activity)
        delayWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        delayWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        delayWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        delayWindow.isOutsideTouchable = true
        delayWindow.isFocusable = true
        delayWindow.contentView = activity.layoutInflater.inflate(R.layout.layout_open_select, null)
        val recycler = delayWindow.contentView.find<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(activity)
        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // No drawable is set, so the divider uses the theme's default list divider.
        recycler.addItemDecoration(divider)
        recycler.adapter = activity.delayAdapter
        // setList replaces the adapter's contents, so building the window again does not duplicate
        // the two entries.
        activity.delayAdapter.setList(listOf("10", "30"))
        delayWindow.setOnDismissListener {
            activity.isDimmed(false)
        }
        return delayWindow
    }
}
