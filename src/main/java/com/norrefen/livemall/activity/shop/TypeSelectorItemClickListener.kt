/*
 * Applies a product type choice from the type selector popup. It copies the label into R.id.type
 * and stores the clicked index in good.type. It swaps the normal and special sections, sets
 * whether the state controls show from getOpt(), then closes the window.
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norrefen.livemall.R

class TypeSelectorItemClickListener(private val window: PopupWindow, private val creator: TypeSelectorCreator) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) { //产品类型
        creator.activity.findViewById<TextView>(R.id.type).text = creator.activity.typeAdapter.data[position].toString()
        creator.activity.good.type = position
        // Position 0 shows the normal section and hides the special one; any other position does
        // the reverse.
        creator.activity.findViewById<LinearLayout>(R.id.normal).visibility = if (position == 0) View.VISIBLE else View.GONE //普通产品
        creator.activity.findViewById<LinearLayout>(R.id.special).visibility = if (position == 0) View.GONE else View.VISIBLE //特殊产品
        // The state label and state text show only when getOpt() isn't "add". INVISIBLE hides them
        // but keeps their space in the layout.
        creator.activity.findViewById<TextView>(R.id.statelabel).visibility = if (creator.activity.getOpt() != "add") View.VISIBLE else View.INVISIBLE
        creator.activity.findViewById<TextView>(R.id.statetext).visibility = if (creator.activity.getOpt() == "add") View.INVISIBLE else View.VISIBLE
        window.dismiss()
    }
}
