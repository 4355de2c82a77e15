/*
 * Builds a new full-width, white-backed popup on each call that lists two product-type labels
 * vertically with dividers. It reuses the activity's typeAdapter, and hands item clicks to
 * ProductEditTypeItemClickListener and dismissal to ProductEditTypeDismissListener.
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

class ProductEditTypeSelector(val activity: ProductEditActivity) : () -> PopupWindow {
  override fun invoke(): PopupWindow {
    return PopupWindow(
        activity
    ).apply popup@{
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      setBackgroundDrawable(ColorDrawable(Color.WHITE))
      isOutsideTouchable = true
      isFocusable = true
      contentView = activity.layoutInflater.inflate(R.layout.layout_open_select, null)
      contentView.findViewById<RecyclerView>(R.id.recyclerView)
          .apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
            adapter = activity.typeAdapter
            // The adapter's list is replaced with the same two labels on every call, so building
            // the popup again does not pile up duplicate entries.
            activity.typeAdapter.setList(listOf("一口价", "拍卖"))
            // Inside the inner apply, this is the RecyclerView, so the popup@ label is needed to
            // pass the PopupWindow itself to the listener.
            activity.typeAdapter.setOnItemClickListener(
                ProductEditTypeItemClickListener(this@popup, this@ProductEditTypeSelector)
            )
          }
      setOnDismissListener(
          ProductEditTypeDismissListener(this@ProductEditTypeSelector)
      )
    }

  }
}
