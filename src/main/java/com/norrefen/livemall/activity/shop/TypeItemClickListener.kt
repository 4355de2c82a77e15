/*
 * Handles a pick in the product type list: it shows the chosen label, stores the row index as
 * good.type, switches which form section is visible and closes the popup.
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norrefen.livemall.R

class TypeItemClickListener(private val window: PopupWindow, private val activity: ProductEditActivity2) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val type = activity.findViewById<TextView>(R.id.type)
        type.text = activity.typeAdapter.data[i].toString()
        activity.good.type = i
        val normal = activity.findViewById<LinearLayout>(R.id.normal)
        // Index 0 shows the normal section and hides the special one; any other index does the
        // reverse.
        normal.visibility = if (i == 0) View.VISIBLE else View.GONE
        val special = activity.findViewById<LinearLayout>(R.id.special)
        special.visibility = if (i != 0) View.VISIBLE else View.GONE
        val tvstate = activity.findViewById<TextView>(R.id.statelabel)
        // In add mode the state label and value are INVISIBLE, keeping their space, and visible in
        // any other mode.
        tvstate.visibility = if (activity.opt != "add") View.VISIBLE else View.INVISIBLE
        val state = activity.findViewById<TextView>(R.id.statetext)
        state.visibility = if (activity.opt == "add") View.INVISIBLE else View.VISIBLE
        window.dismiss()
    }
}
