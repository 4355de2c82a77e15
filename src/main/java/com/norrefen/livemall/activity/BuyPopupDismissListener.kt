/*
 * Clears the activity's dimmed state whenever the buy popup is dismissed.
 */
package com.norrefen.livemall.activity

import android.widget.PopupWindow

class BuyPopupDismissListener(private val owner: GoodActBuyPopup) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        owner.act.isDimmed(false)
    }

}
