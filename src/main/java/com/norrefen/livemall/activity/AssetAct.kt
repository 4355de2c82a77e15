/*
 * Displays the total-asset amount passed as the "credit" extra and hands that same value to
 * WithdrawActivity.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.activity.shop.WithdrawActivity

import org.jetbrains.anko.startActivity

class AssetAct : ScopedActivity() {
    private val credit: String?
        get() = intent.getStringExtra("credit")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_asset)
        findViewById<TextView>(R.id.subject).text = "总资产"
        // When the extra is missing, the value is null and the amount shows as empty.
        findViewById<TextView>(R.id.asset).text = credit
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.getcash).setOnClickListener {
            startActivity<WithdrawActivity>("credit" to  credit)
            // Closing here means backing out of the withdrawal screen skips this one.
            finish()

        }
    }
}
