/*
 * Builds a new full-width purchase popup from layout_buy on each call. It fills the popup with the
 * current good's thumbnail, name and price. It stores the quantity, minus, plus, close and confirm
 * views on the activity, which handles all four button clicks. Dismissing the popup clears the
 * activity's dimming.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norrefen.livemall.R

class GoodActBuyPopup(val act: GoodAct) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val popupWindow = PopupWindow(act)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        val view = act.layoutInflater.inflate(R.layout.layout_buy, null)
        // vm.good must hold a value before this popup is built, or the !! throws; the placeholder
        // shows until the thumbnail loads.
        Glide.with(act).load(act.vm.good.value!!.thumbimg).placeholder(R.mipmap.ic_good_default)
            .into(view.findViewById<ImageView>(R.id.image))
        view.findViewById<TextView>(R.id.name).text = act.vm.good.value!!.name ?: ""
        // A null price shows as ￥0, and a null name shows as empty text.
        view.findViewById<TextView>(R.id.price).text = "￥" + (act.vm.good.value!!.price ?: "0")
        act.number = view.findViewById(R.id.number)
        act.minus = view.findViewById(R.id.minus)
        act.plus = view.findViewById(R.id.plus)
        act.close = view.findViewById(R.id.close)
        act.confirm = view.findViewById(R.id.confirm)
        act.minus.setOnClickListener(act)
        act.plus.setOnClickListener(act)
        act.close.setOnClickListener(act)
        act.confirm.setOnClickListener(act)
        popupWindow.contentView = view
        popupWindow.setOnDismissListener(BuyPopupDismissListener(this))
        return popupWindow
    }

}
