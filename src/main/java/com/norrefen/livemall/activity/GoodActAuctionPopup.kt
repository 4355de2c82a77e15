/*
 * Builds a new full-width bid popup from layout_plus on each call. It stores the popup's
 * current-price, increment, stepper, close and confirm views on the activity, so other code can
 * update them. The activity handles clicks on all four buttons, and dismissing the popup clears
 * the dimming.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import com.norrefen.livemall.R

class GoodActAuctionPopup(val act: GoodAct) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val popupWindow = PopupWindow(act)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Focusable with an outside-touchable background lets a tap outside the popup or the back
        // key dismiss it, which fires the dismiss listener.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        val view = act.layoutInflater.inflate(R.layout.layout_plus, null)
        // Each build overwrites these activity references, so later updates reach only the newest
        // popup's views.
        act.current = view.findViewById(R.id.current)
        act.increment = view.findViewById(R.id.increment)
        act.increase = view.findViewById(R.id.increase)
        act.reduce = view.findViewById(R.id.reduce)
        act.close2 = view.findViewById(R.id.close)
        act.confirm2 = view.findViewById(R.id.confirm)
        act.increase.setOnClickListener(act)
        act.reduce.setOnClickListener(act)
        act.close2.setOnClickListener(act)
        act.confirm2.setOnClickListener(act)
        popupWindow.contentView = view
        popupWindow.setOnDismissListener(AuctionPopupDismissListener(this))
        return popupWindow
    }

}
