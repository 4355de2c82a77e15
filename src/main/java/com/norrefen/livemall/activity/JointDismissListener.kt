/*
 * Returns the owning activity to immersive mode when the joint popup closes.
 */
package com.norrefen.livemall.activity

import android.widget.PopupWindow

class JointDismissListener(private val popup: JointGoodListPopup) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        popup.act.setImmersive()
    }
}
