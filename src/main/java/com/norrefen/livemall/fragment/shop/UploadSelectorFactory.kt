/*
 * Builds a popup listing three upload options for the item stored on the list RecyclerView's tag.
 * Picking a row starts ChippedOptActivity with an operation code taken from the row position and
 * with that tag as "chipped", then closes the popup. The rows and the click listener are placed on
 * the fragment's shared uploadAdapter, so each call replaces its data and listener.
 */
package com.norrefen.livemall.fragment.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.shop.ChippedOptActivity
import org.jetbrains.anko.startActivity

class UploadSelectorFactory(private val fragment: ListFragment) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val popup = PopupWindow(fragment.requireContext()).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            contentView = fragment.layoutInflater.inflate(R.layout.layout_open_select, null)
        }
        popup.contentView.findViewById<RecyclerView>(R.id.popup_list).apply {
            layoutManager = LinearLayoutManager(fragment.requireContext())
            addItemDecoration(DividerItemDecoration(fragment.requireContext(), RecyclerView.VERTICAL))
            adapter = fragment.uploadAdapter
        }
        // Row order matters, because the click handler maps positions, not labels, to operation
        // codes.
        fragment.uploadAdapter.setList(listOf(
            "上传开料结果",
            "上传毛坯结果",
            "上传成品结果"
        ))
        fragment.uploadAdapter.setOnItemClickListener { _, _, position ->
            fragment.requireContext().startActivity<ChippedOptActivity>(
                "operation" to when (position) {
                    0 -> 2
                    1 -> 3
                    else -> 5
                },
                "chipped" to fragment.requireView().findViewById<RecyclerView>(R.id.list).tag
            )
            popup.dismiss()
        }
        // Every dismissal, whether from a row click or an outside touch, resets the activity's
        // dimmed state.
        popup.setOnDismissListener {
            fragment.myActivity.isDimmed(false)
        }
        return popup
    }
}
