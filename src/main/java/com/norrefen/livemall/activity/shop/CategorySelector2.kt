/*
 * Invoking it also hands its title view to activity.childTitle, which CategorySelector fills
 * before showing this popup. Tapping a child category writes its name to the category field and
 * its id to good.category_id, then dismisses. Dismissing undims the activity.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import com.norrefen.livemall.widget.GridItemDecoration
import org.jetbrains.anko.dip
import org.jetbrains.anko.find

/**
 * Second-level category popup in a four-column grid. Its items are filled by CategorySelector
 * through childCategoryAdapter.setList before it is shown.
 */
class CategorySelector2(private val activity: ProductEditActivity) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val categoryWindow = PopupWindow(activity)
        categoryWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        categoryWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        categoryWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        categoryWindow.isOutsideTouchable = true
        categoryWindow.isFocusable = true
        categoryWindow.contentView = activity.layoutInflater.inflate(R.layout.layout_category2, null)
        val recycler = categoryWindow.contentView.find<RecyclerView>(R.id.recycler)
        // Four columns per row; the decoration below adds an 8 dp gap, converted to pixels by dip.
        recycler.layoutManager = GridLayoutManager(activity, 4)
        val decoration = GridItemDecoration.Builder(activity)
            .size(activity.dip(8)).build()
        recycler.addItemDecoration(decoration)
        recycler.adapter = activity.childCategoryAdapter
        // The listener captures this categoryWindow, so a click closes the window from the most
        // recent invoke.
        activity.childCategoryAdapter.setOnItemClickListener { _, _, position ->
            activity.findViewById<TextView>(R.id.category).text = activity.childCategoryAdapter.data[position].name
            activity.good.category_id = activity.childCategoryAdapter.data[position].id
            categoryWindow.dismiss()
        }
        categoryWindow.contentView.find<TextView>(R.id.cancel).setOnClickListener {
            categoryWindow.dismiss()
        }
        // This must run before CategorySelector's click handler writes childTitle.text.
        activity.childTitle = categoryWindow.contentView.find<TextView>(R.id.title)
        // Runs on both a child pick and a cancel, so the dim set by CategorySelector is cleared
        // either way.
        categoryWindow.setOnDismissListener {
            activity.isDimmed(false)
        }
        return categoryWindow
    }
}
