/*
 * Shows one guide image per page from a drawable resource id, reveals the go button only on the
 * last page, and highlights the page's dot.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class GuideAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_guide) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv).setImageResource(item)
        // The last position is data.size - 1, so the button appears only on the final image.
        holder.getView<Button>(R.id.go).visibility =
            if (holder.adapterPosition == data.size - 1) View.VISIBLE else View.GONE
        holder.getView<ViewGroup>(R.id.dot).run {
            for (i in 0 until childCount) {
                val v = getChildAt(i)
                // Dot i is selected only when i equals this page's position, so the dot layout
                // needs one child per page for each page to light one.
                v.isSelected = i == holder.adapterPosition
            }
        }
    }
}
