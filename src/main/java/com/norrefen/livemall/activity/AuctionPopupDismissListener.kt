/*
 * Clears the activity's dimmed state whenever the auction popup window is dismissed.
 */
package com.norrefen.livemall.activity

import android.widget.PopupWindow

class AuctionPopupDismissListener(private val owner: GoodActAuctionPopup) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        owner.act.isDimmed(false)
    }

}
