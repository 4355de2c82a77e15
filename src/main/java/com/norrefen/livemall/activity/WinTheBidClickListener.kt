/*
 * Opens PayAct with winPay's tag as the order extra when that tag is set, and always dismisses the
 * window.
 */
package com.norrefen.livemall.activity

import android.view.View
import android.widget.PopupWindow
import org.jetbrains.anko.startActivity

class WinTheBidClickListener(private val window: PopupWindow, private val act: LiveAct) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (act.winPay.tag != null) act.startActivity<PayAct>("order" to act.winPay.tag)
        window.dismiss()
    }
}
