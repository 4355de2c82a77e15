package com.norrefen.livemall.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [size] pixels between the cells of a grid (or the rows of a list).
 */
class GridItemDecoration private constructor(private val size: Int, private val head: Boolean = false, private val edge: Int = 0, private val top: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A full-width header row (isExistHead) gets no gap and is not counted in the grid.
        val position = parent.getChildAdapterPosition(view) - if (head) 1 else 0
        if (position < 0) return
        val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spans
        // Each cell takes an equal share of the gaps plus the outer margins (margin()).
        val share = (2 * edge + (spans - 1) * size) / spans
        outRect.left = edge + column * (size - share)
        outRect.right = share - outRect.left
        outRect.top = if (position >= spans) size else top
    }

    class Builder(private val context: Context) {
        private var size = 0
        private var head = false
        private var edge = 0
        private var top = 0

        fun size(size: Int) = apply { this.size = size }

        fun isExistHead(head: Boolean) = apply { this.head = head }

        /** Space left of the first column and right of the last, and above the first row. */
        fun margin(horizontal: Int, vertical: Int) = apply { edge = horizontal; top = vertical }

        fun build() = GridItemDecoration(size, head, edge, top)
    }
}
