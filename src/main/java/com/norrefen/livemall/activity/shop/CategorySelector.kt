/*
 * Builds the first-level category popup for ProductEditActivity whenever it is invoked. Tapping a
 * category with children swaps this popup for childCategorySelector, loaded with those children.
 * Tapping a leaf writes its name to the category field and its id to good.category_id. The dismiss
 * listener undims the activity after a cancel, an outside tap or a pick.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import org.jetbrains.anko.find

class CategorySelector(private val activity: ProductEditActivity) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val categoryWindow = PopupWindow(activity)
        categoryWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        categoryWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A non-null background is what lets the popup close on an outside touch on older platform
        // versions.
        categoryWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        categoryWindow.isOutsideTouchable = true
        categoryWindow.isFocusable = true
        categoryWindow.contentView = activity.layoutInflater.inflate(R.layout.layout_category, null)
        val recycler = categoryWindow.contentView.find<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(activity)
        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        divider.setDrawable(activity.getDrawable(R.drawable.ic_line_decoration2))
        recycler.addItemDecoration(divider)
        recycler.adapter = activity.categoryAdapter
        // The listener captures this categoryWindow, so a click closes the window from the most
        // recent invoke.
        activity.categoryAdapter.setOnItemClickListener { _, _, position ->
            val children = activity.categoryAdapter.data[position].children
            // A null or empty children list both count as a leaf.
            if (children != null && children.isNotEmpty()) {
                categoryWindow.dismiss()
                // Dims again because dismiss just ran the undimming listener below; the child
                // popup's own dismiss listener undims later.
                activity.isDimmed(true)
                activity.childCategoryAdapter.setList(children)
                activity.childCategorySelector.showAtLocation(activity.findViewById<TextView>(R.id.category), Gravity.BOTTOM, 0, 0)
                // childTitle is assigned when CategorySelector2 is invoked, so the child selector
                // must already be built when a parent category is tapped.
                activity.childTitle.text = activity.categoryAdapter.data[position].name
            } else {
                activity.findViewById<TextView>(R.id.category).text = activity.categoryAdapter.data[position].name
                activity.good.category_id = activity.categoryAdapter.data[position].id
                categoryWindow.dismiss()
            }
        }
        categoryWindow.contentView.find<TextView>(R.id.cancel).setOnClickListener {
            categoryWindow.dismiss()
        }
        categoryWindow.setOnDismissListener {
            activity.isDimmed(false)
        }
        return categoryWindow
    }
}
