/*
 * Builds, on each invoke, a full-width white popup that lists two ways to start selling, 一口价 and
 * 拍卖, in ProductEditActivity2's shared typeAdapter. Item clicks go to a TypeItemClickListener that
 * holds both the popup and the activity, and any dismissal calls activity.isDimmed(false).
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

/**
 * 选择开卖方式
 */
internal class TypeSelectorPopup(private val activity: ProductEditActivity2) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val popupWindow = PopupWindow(activity)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Outside touches and focus both let the popup close without a choice, so the dismiss
        // listener below covers those exits too.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupWindow.contentView = activity.layoutInflater.inflate(R.layout.layout_open_select, null)

        val list = popupWindow.contentView.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(activity)
        list.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        list.adapter = activity.typeAdapter

        // The adapter belongs to the activity, so its list and its click listener are reset each
        // time a new popup is built.
        activity.typeAdapter.setList(listOf("一口价", "拍卖"))
        activity.typeAdapter.setOnItemClickListener(
                TypeItemClickListener(
                        popupWindow,
                        activity
                )
        )

        popupWindow.setOnDismissListener { activity.isDimmed(false) }
        return popupWindow
    }
}
