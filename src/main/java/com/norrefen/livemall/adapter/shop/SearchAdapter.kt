/*
 * Lists searched goods in one of three display modes chosen by type, and keeps a checked list of
 * selected goods. Callers set currentIds before setList. setList then rebuilds checked from the
 * ids found in the new data. convert ticks boxes by matching against checked, and getCheckedString
 * and getCheckedId export the selection.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.util.GlideEngine

class SearchAdapter(var type: Int = 0) : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_seach) {


    /**
     * Comma-separated ids such as "3,7"; read only inside setList.
     */
    var currentIds = ""


    /**
     * Selected goods, matched by id and rebuilt on every setList.
     */
    val checked = arrayListOf<Good>()

    override fun convert(holder: BaseViewHolder, item: Good) {

        // Type 1 hides the checkbox. Any type other than 0 or 1 hides it too and also shows the
        // box view.
        when (type) {
            0 -> {
                // 0:多选
                holder.getView<CheckBox>(R.id.checkbox).let {
                    it.isChecked = isDuplicate(item)
                }
            }
            1 -> {
                holder.getView<View>(R.id.checkbox).visibility = View.GONE
            }
            else -> {
                holder.getView<View>(R.id.checkbox).visibility = View.GONE
                holder.getView<View>(R.id.box).visibility = View.VISIBLE
            }
        }
        GlideEngine.createGlideEngine().loadImage(context, item.thumb ?: "", holder.getView(R.id.img))
        holder.getView<TextView>(R.id.title).text = item.title
        holder.getView<TextView>(R.id.price).text = "￥${item.productprice}"
    }


    /**
     * Matching follows the order of the ids, not the order of the list. For example, currentIds
     * "7,3" with goods 3 and 7 in the data gives checked [7, 3]. A repeated id adds the same good
     * twice.
     */
    override fun setList(list: Collection<Good>?) {
        super.setList(list)
        checked.clear()
        val ids = currentIds.split(",")
        ids.forEach { id ->
            data.forEach { good ->
                if (id == good.id.toString()) {
                    checked.add(good)
                }
            }
        }
    }

    /**
     * A linear scan by id, so a different Good instance with the same id counts as checked.
     */
    fun isDuplicate(good: Good): Boolean {
        checked.forEach {
            if (it.id == good.id) {
                return true
            }
        }
        return false
    }

    /**
     * Joins titles in checked order and removes the trailing comma; an empty selection gives an
     * empty string.
     */
    fun getCheckedString(): String {
        val stringBuffer = StringBuffer()
        checked.forEach {
            stringBuffer.append(it.title).append(",")
        }
        if (stringBuffer.isNotEmpty())
            stringBuffer.deleteCharAt(stringBuffer.length - 1)

        return stringBuffer.toString()
    }

    /**
     * Joins ids the same way as getCheckedString, giving for example "7,3".
     */
    fun getCheckedId(): String {
        val stringBuffer = StringBuffer()
        checked.forEach {
            stringBuffer.append(it.id).append(",")
        }
        if (stringBuffer.isNotEmpty())
            stringBuffer.deleteCharAt(stringBuffer.length - 1)

        return stringBuffer.toString()
    }
}
