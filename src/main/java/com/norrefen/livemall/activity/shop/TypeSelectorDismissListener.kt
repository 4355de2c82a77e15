/*
 * Clears the activity's dimming, through isDimmed(false), whenever the type selector popup closes.
 */
package com.norrefen.livemall.activity.shop

import android.widget.PopupWindow

class TypeSelectorDismissListener(private val creator: TypeSelectorCreator) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        creator.activity.isDimmed(false)
    }
}
