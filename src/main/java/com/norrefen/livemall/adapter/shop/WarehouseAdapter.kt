/*
 * Lists warehouses by name and can show a selection marker. Whether the marker is shown depends on
 * isOpt, and its checked state depends on the selected list. getDataString turns the whole list
 * into a comma-separated id string.
 */
package com.norrefen.livemall.adapter.shop

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Warehouse

class WarehouseAdapter(var isOpt: Boolean) : BaseQuickAdapter<Warehouse, BaseViewHolder>(R.layout.item_warehouse) {

    var selected: List<Warehouse>? = null

    override fun convert(holder: BaseViewHolder, item: Warehouse) {
        holder.getView<TextView>(R.id.item_warehouse_name).text = item.name
        // When isOpt is false the marker is removed from layout (GONE); when it is true the name
        // is drawn in black.
        if (isOpt) {
            holder.getView<TextView>(R.id.item_warehouse_name).setTextColor(Color.BLACK)
        } else {
            holder.getView<View>(R.id.item_warehouse_select).visibility = View.GONE
        }
        // When selected is null, the marker's selected state is left untouched; otherwise it is
        // set by whether selected contains this row's item.
        selected?.let {
            holder.getView<ImageView>(R.id.item_warehouse_select)
                .isSelected = it.contains(data[holder.adapterPosition])
        }
    }

    /**
     * Joins every item's id, not only the selected ones, with commas; ids 3 and 7 give "3,7", and
     * an empty list gives "".
     */
    fun getDataString(): String {
        val result = StringBuffer()
        data.forEach {
            result.append(it.id).append(",")
        }
        if (result.isNotEmpty()) {
            result.deleteCharAt(result.length - 1)
        }
        return result.toString()
    }
}
