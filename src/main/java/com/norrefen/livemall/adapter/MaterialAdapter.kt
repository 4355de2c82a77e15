/*
 * Shows each Material as a checkbox and keeps the checked items in a set inside the adapter, so
 * checked state survives row recycling; each change updates the set first, then goes to the
 * optional listener.
 */
package com.norrefen.livemall.adapter

import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Material

class MaterialAdapter : BaseQuickAdapter<Material, BaseViewHolder>(R.layout.item_flag) {
    var onItemCheckedChangeListener: OnItemCheckedChangeListener? = null
    private val checkedItems = mutableSetOf<Material>()
    override fun convert(holder: BaseViewHolder, item: Material) {
        val cb = holder.getView<CheckBox>(R.id.cb)
        cb.text = item.name
        // The old listener is detached before restoring the checked state, so reusing a row
        // neither fires a callback nor edits the set.
        cb.setOnCheckedChangeListener(null)
        cb.isChecked = checkedItems.contains(item)
        cb.tag = item
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) checkedItems.add(item) else checkedItems.remove(item)
            onItemCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
