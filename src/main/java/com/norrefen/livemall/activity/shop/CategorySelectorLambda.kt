/*
 * Builds the first-level category popup, a vertical list with line dividers bound to
 * activity.categoryAdapter. Tapping a category with no children finishes the choice at once: its
 * name goes to the category TextView, its id to good.category_id, and the popup closes. Tapping a
 * category that has children closes this popup and loads them into childCategoryAdapter. It then
 * opens childCategorySelector, keeps the screen dimmed, and shows the parent's name as its title.
 * Both the cancel button and an outside tap dismiss the popup, and dismissing clears the dim.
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

/**
 * 商品分类选择
 */
internal class CategorySelectorLambda(private val activity: ProductEditActivity2) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        return PopupWindow(activity).apply popup@{

            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true

            contentView = activity.layoutInflater.inflate(R.layout.layout_category, null)

            contentView.findViewById<RecyclerView>(R.id.recyclerview).apply {

                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(activity.getDrawable(R.drawable.ic_line_decoration2)!!)
                })
                adapter = activity.categoryAdapter

                activity.categoryAdapter.setOnItemClickListener { _, _, position ->

                    activity.categoryAdapter.data[position].apply {

                        // 如果一级分类选择的是最后一级分类，不需要选择二级分类
                        if (this.children.isNullOrEmpty()) {

                            activity.findViewById<TextView>(R.id.category).text =
                                activity.categoryAdapter.data[position].name
                            // For a parent category nothing is written to category_id here; the id
                            // comes later from the child tapped in the second-level popup.
                            activity.good.category_id = activity.categoryAdapter.data[position].id
                            this@popup.dismiss()

                        } else { // 二级分类需要加载数据

                            // Dismissing runs this popup's listener below, which un-dims, so the
                            // dimming on the next line must come after it.
                            this@popup.dismiss()
                            activity.isDimmed(true) // 第二个PopupWindow显示之前就变暗 在第一个dismiss时会执行监听器中去掉变暗的代码

                            // The shared child adapter must hold this parent's children before the
                            // second popup is shown, or it would list the previous parent's
                            // entries.
                            activity.childCategoryAdapter.setList(this.children)
                            // With showAtLocation the view serves only to find its window, so
                            // Gravity.BOTTOM with zero offsets pins the popup to the bottom of the
                            // screen.
                            activity.childCategorySelector.showAtLocation(
                                activity.findViewById<TextView>(
                                    R.id.category
                                ), Gravity.BOTTOM, 0, 0
                            )
                            // Requires childTitle to be set already, which happens when the
                            // second-level popup is built.
                            activity.childTitle.text = activity.categoryAdapter.data[position].name
                        }
                    }

                }

            }

            contentView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                dismiss()
            }

            // 一级PopupWindow监听dismiss事件 将变暗的背景恢复
            setOnDismissListener {
                activity.isDimmed(false)
            }

        }
    }
}
