/*
 * Builds a transparent-backed, full-width popup for picking several warehouses from
 * activity.warehouseAdapter. Tapping a row toggles it and keeps activity.selectList in step with
 * the rows marked selected. Confirm pushes that list into warehouseAdapter2, while cancel only
 * closes the popup, so toggles already made stay in selectList. Every way of closing it, including
 * an outside touch, ends with activity.isDimmed(false).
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

class ProductEditWarehouseSelector(private val activity: ProductEditActivity) :
    () -> PopupWindow {
  override fun invoke(): PopupWindow {
    return PopupWindow(
        activity
    ).apply {
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      isOutsideTouchable = true
      isFocusable = true
      contentView = activity.layoutInflater.inflate(R.layout.layout_warehouse, null)
      contentView.findViewById<RecyclerView>(R.id.recyclerView)
          .apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
            adapter = activity.warehouseAdapter
            // The row's first child holds the selected flag: a first tap on an unselected row
            // marks it and adds data[position], and a second tap unmarks it and removes it.
            activity.warehouseAdapter.setOnItemClickListener { _, view, position ->
              (view as ViewGroup).getChildAt(0).isSelected =
                  !view.getChildAt(0).isSelected
              if (view.getChildAt(
                      0
                  ).isSelected
              ) {
                // The contains check keeps each warehouse in selectList at most once.
                if (!activity.selectList.contains(
                        activity.warehouseAdapter.data[position]
                    )
                ) {
                  activity.selectList.add(activity.warehouseAdapter.data[position])
                }
              } else {
                if (activity.selectList.contains(
                        activity.warehouseAdapter.data[position]
                    )
                ) {
                  activity.selectList.remove(activity.warehouseAdapter.data[position])
                }
              }
            }
          }
      contentView.findViewById<TextView>(R.id.cancel)
          .setOnClickListener {
            dismiss()
          }
      contentView.findViewById<TextView>(R.id.confirm)
          .setOnClickListener {
            // Only confirm passes the current selections on to warehouseAdapter2.
            activity.warehouseAdapter2.setList(activity.selectList)
            dismiss()
          }
      // Runs after cancel, confirm and outside-touch dismissals alike, undoing the activity's dim.
      setOnDismissListener {
        activity.isDimmed(
            false
        )
      }
    }

  }
}
