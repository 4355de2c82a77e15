/*
 * Builds the second-level category popup, a four-column grid bound to the activity's shared
 * childCategoryAdapter. Tapping a child writes its name into the category TextView and its id into
 * good.category_id, then closes the popup. The popup also hands its title view to
 * activity.childTitle. The first-level selector fills the adapter with setList and sets that title
 * when it opens this popup. Dismissing by any route clears the dimmed background.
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

/**
 * 第二级商品分类选择
 */
internal class CategorySelector2Lambda(private val activity: ProductEditActivity2) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        // The popup@ label lets the item listener inside the RecyclerView block dismiss this
        // PopupWindow explicitly.
        return PopupWindow(activity).apply popup@{

            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true

            contentView = activity.layoutInflater.inflate(R.layout.layout_category2, null)

            contentView.findViewById<RecyclerView>(R.id.recyclerview).apply {

                layoutManager = GridLayoutManager(activity, 4)
                addItemDecoration(
                    GridItemDecoration.Builder(activity).size(activity.dip(8)).build()
                )
                adapter = activity.childCategoryAdapter

                // Positions index straight into the adapter's current data, which the first-level
                // selector replaced with the chosen parent's children.
                activity.childCategoryAdapter.setOnItemClickListener { _, _, position ->
                    activity.findViewById<TextView>(R.id.category).text =
                        activity.childCategoryAdapter.data[position].name
                    activity.good.category_id = activity.childCategoryAdapter.data[position].id
                    this@popup.dismiss()
                }

            }

            contentView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                dismiss()
            }

            // childTitle is assigned only once this builder has run, and CategorySelectorLambda
            // writes the parent's name into it after showing this popup.
            activity.childTitle = contentView.findViewById(R.id.title)

            // 二级PopupWindow监听dismiss事件 将变暗的背景恢复
            setOnDismissListener {
                activity.isDimmed(false)
            }

        }

    }
}
