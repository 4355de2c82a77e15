/*
 * Shows the wallet screen from act_fund, titles it with the wallet string and closes the activity
 * when the back frame is tapped.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity

class FundAct : ScopedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_fund)
        findViewById<TextView>(R.id.subject).text = getString(R.string.wallet)

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
    }
}
