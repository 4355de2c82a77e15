/*
 * Lists parent categories, each with its child categories laid out as tappable text in a
 * FlowLayout. Each child starts FilterAct, with the Category itself passed as the "category"
 * extra.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.FilterAct
import com.norrefen.livemall.entity.Category
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * One row per parent category: its name, then its children; a child opens its filtered goods.
 */
class ClassifyChildAdapter : BaseQuickAdapter<Pair<Category, ArrayList<Category>>, BaseViewHolder>(R.layout.item_classify_child) {
    override fun convert(holder: BaseViewHolder, item: Pair<Category, ArrayList<Category>>) {
        holder.setText(R.id.tv, item.first.name)
        val label = holder.getView<FlowLayout>(R.id.label)
        // Holders are reused between rows, so the old row's child views are removed before new
        // ones are added; without this, labels would pile up.
        label.removeAllViews()
        item.second.forEach { child ->
            label.addView(TextView(context).apply {
                text = child.name
                setPadding(dip(12), dip(6), dip(12), dip(6))
                // Category is Parcelable, which lets it travel as an intent extra.
                setOnClickListener { context.startActivity<FilterAct>("category" to child) }
            })
        }
    }
}
