/*
 * Builds the winning-bid popup for LiveAct and stores its inner views in the activity's win*
 * fields. Each call creates a new popup and rebinds those fields to its views, so it must run
 * before the activity uses them. Dismissing the popup stops any countdown job held by the time
 * view and then calls setImmersive on the activity.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import com.norrefen.livemall.R
import kotlinx.coroutines.Job

internal class WinTheBidPopup(private val liveAct: LiveAct) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val popupWindow = PopupWindow(liveAct)
        // The width is 65% of the screen width, for example 702 px on a 1080 px screen. The height
        // wraps the content.
        popupWindow.width = (liveAct.resources.displayMetrics.widthPixels * .65).toInt()
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        // Together with outside-touchable and a non-null background, this lets a touch outside the
        // popup dismiss it.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.contentView =
            liveAct.layoutInflater.inflate(R.layout.layout_live_success, null)
        popupWindow.contentView.apply {
            liveAct.winUser = findViewById(R.id.auctioned1)
            liveAct.winGood = findViewById(R.id.auctioned2)
            liveAct.winImg = findViewById(R.id.image)
            liveAct.winPrice = findViewById(R.id.price)
            liveAct.winLeft = findViewById(R.id.time)
            liveAct.winPay = findViewById(R.id.next)
        }
        liveAct.winPay.setOnClickListener(WinTheBidClickListener(popupWindow, liveAct))
        popupWindow.setOnDismissListener {
            // The remaining-time view carries the countdown job in its tag
            if (liveAct.winLeft.tag != null) {
                (liveAct.winLeft.tag as Job).cancel()
                liveAct.winLeft.tag = null
            }
            liveAct.setImmersive()
        }
        return popupWindow
    }
}
