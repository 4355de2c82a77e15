/*
 * Builds a transparent full-width popup for picking several warehouses from the activity's
 * warehouseAdapter, with the choices kept in activity.selectList. A row tap toggles the selected
 * state of the row's first child and adds or removes that entry. Confirm pushes selectList into
 * warehouseAdapter2 and closes, cancel only closes, and every dismissal calls
 * activity.isDimmed(false).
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

/**
 * 选择仓库
 */
internal class WarehouseSelectorPopup(private val activity: ProductEditActivity2) :
    () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val popupWindow = PopupWindow(activity)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupWindow.contentView = activity.layoutInflater.inflate(R.layout.layout_warehouse, null)

        val list = popupWindow.contentView.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(activity)
        list.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        list.adapter = activity.warehouseAdapter

        // Each row must be a ViewGroup whose first child carries the selected look; the contains
        // checks keep duplicates out of selectList and skip removing an absent entry, e.g. tapping
        // row 2 twice adds data[2] and then removes it.
        activity.warehouseAdapter.setOnItemClickListener { _, view, position ->
            val container = view as ViewGroup
            container.getChildAt(0).isSelected = !container.getChildAt(0).isSelected
            if (container.getChildAt(0).isSelected) {
                if (!activity.selectList.contains(activity.warehouseAdapter.data[position]))
                    activity.selectList.add(activity.warehouseAdapter.data[position])
            } else {
                if (activity.selectList.contains(activity.warehouseAdapter.data[position]))
                    activity.selectList.remove(activity.warehouseAdapter.data[position])
            }
        }

        // Cancel does not undo toggles already made, since each tap writes to selectList at once.
        popupWindow.contentView.findViewById<TextView>(R.id.cancel).setOnClickListener { popupWindow.dismiss() }
        popupWindow.contentView.findViewById<TextView>(R.id.confirm).setOnClickListener {
            activity.warehouseAdapter2.setList(activity.selectList)
            popupWindow.dismiss()
        }

        popupWindow.setOnDismissListener { activity.isDimmed(false) }
        return popupWindow
    }

}
