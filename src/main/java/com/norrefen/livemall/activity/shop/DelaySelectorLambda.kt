/*
 * Builds the delay-choice popup, a white-backed list with default dividers bound to
 * activity.delayAdapter. Each build loads the two entries "10" and "30". No item listener or
 * cancel button is set in this builder. Dismissing the popup clears the activity's dimmed
 * background.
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
import kotlin.collections.listOf

/**
 * 延迟选择
 */
internal class DelaySelectorLambda(private val activity: ProductEditActivity2) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        return PopupWindow(activity).apply {

            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Unlike the category popups, this one has an opaque white background, so the list is
            // drawn on white whatever the layout sets.
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true

            contentView = activity.layoutInflater.inflate(R.layout.layout_open_select, null)

            contentView.findViewById<RecyclerView>(R.id.recyclerview).apply {

                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(
                    DividerItemDecoration(
                        activity,
                        DividerItemDecoration.VERTICAL
                    )
                )
                adapter = activity.delayAdapter

                // setList replaces the adapter's contents, so building the popup again still
                // leaves exactly these two entries.
                activity.delayAdapter.setList(listOf("10", "30"))

            }

            // PopupWindow监听dismiss事件 将变暗的背景恢复
            setOnDismissListener {
                activity.isDimmed(false)
            }

        }
    }
}
