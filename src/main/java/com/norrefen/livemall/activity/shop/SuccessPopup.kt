/*
 * Builds the auction-success popup as a function object, so each invoke creates a new PopupWindow.
 * It inflates the success layout and assigns its child views to LiveActivity's win* fields, and
 * the activity then fills them with the winner, item, price and time. Because those fields are
 * reassigned on every call, they always point at the most recently built popup.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import com.norrefen.livemall.R

/**
 * Des 拍卖成功
 */
class SuccessPopup(private val activity: LiveActivity) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val popup = PopupWindow(activity)
        // Width is 65% of the screen, so on a 1080 px wide screen it is 702 px.
        popup.width = (activity.resources.displayMetrics.widthPixels * 0.65).toInt()
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        // A transparent background still counts as a background, so touching outside can dismiss
        // the popup while no backdrop is drawn.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.contentView = activity.layoutInflater.inflate(R.layout.layout_live_success, null)
        activity.winUser = popup.contentView.findViewById(R.id.auctioned1)//中奖用户名
        activity.winGood = popup.contentView.findViewById(R.id.auctioned2)//中奖物品名称
        activity.winImg = popup.contentView.findViewById(R.id.image)//中奖物品图片
        activity.winPrice = popup.contentView.findViewById(R.id.success_price)//成交价格
        activity.winLeft = popup.contentView.findViewById(R.id.time)//剩余操作时间
        activity.winPay = popup.contentView.findViewById(R.id.success_pay)//待支付按钮
        // Closing the popup calls activity.setImmersive() to reapply the activity's screen mode.
        popup.setOnDismissListener {
            activity.setImmersive()
        }

        return popup
    }

}
