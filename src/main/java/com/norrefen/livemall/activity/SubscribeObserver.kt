/*
 * Shows each remaining-time value on the activity. When the value equals the zero countdown
 * string, it hides the timer, marks the state and buy button as ended, disables buying and stops
 * observing latest prices.
 */
package com.norrefen.livemall.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.norrefen.livemall.R

class SubscribeObserver<T>(private val act: GoodAct) : Observer<T> {
    override fun onChanged(time: T) {
        act.time.text = time as String?
        if (time == "0天0小时0分钟0秒") {
            act.time.visibility = View.GONE
            act.state.text = "已结束"
            act.findViewById<TextView>(R.id.buy).text = "已结束"
            act.findViewById<TextView>(R.id.buy).isEnabled = false
            act.vm.latestPrice.removeObservers(act)
        }
    }
}
