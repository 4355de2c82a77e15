/*
 * Renders a list of strings as checkboxes and keeps the checked ones in checkedItems, keyed by the
 * string itself. This lets the checked state survive view recycling. Equal strings share one
 * state.
 */
package com.norrefen.livemall.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R

class ServiceAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_flag) {
    var onItemCheckedChangeListener: com.norrefen.livemall.adapter.OnItemCheckedChangeListener? = null
    private val checkedItems = mutableSetOf<String>()

    override fun convert(holder: BaseViewHolder, item: String) {
        val checkBox = holder.getView<CheckBox>(R.id.cb)
        // The old listener must be cleared before isChecked is restored. Otherwise restoring a
        // recycled box would fire the previous row's listener, altering checkedItems and notifying
        // the outside listener.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item in checkedItems
        checkBox.text = item
        checkBox.tag = item
        // The outside listener receives the checkbox view, whose tag holds the item string, after
        // the set has been updated.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) checkedItems.add(item) else checkedItems.remove(item)
            onItemCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
        }
    }
}
