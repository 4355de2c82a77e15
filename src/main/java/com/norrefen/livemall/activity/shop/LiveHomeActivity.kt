/*
 * Shows a live landing screen whose buttons open the live screen or the live goods screen. Each
 * button is hidden or shown depending on the signed-in user and the launch extra.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View

import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R

import kotlinx.android.synthetic.main.activity_live_home.*

import org.jetbrains.anko.startActivity

class LiveHomeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the launching intent on each access. It is 0 when the extra is absent, which keeps
     * the goods button visible.
     */
    private val livetype get() = intent.getIntExtra("livetype", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_home)
        subject.text = getString(R.string.live)
        back.setOnClickListener(this)
        live.setOnClickListener(this)
        good.setOnClickListener(this)
        // The live button appears only when the user's id equals the member id of their own shop.
        // The user and the shop must both be non-null here, or this line throws.
        live.visibility = if (AppData.user!!.userid == AppData.user!!.myShop!!.member_id) View.VISIBLE else View.GONE
        good.visibility = if (livetype == 0) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        when (v) {
            back -> finish()
            live -> startActivity<LiveActivity>("livetype" to livetype)
            good -> startActivity<LiveGoodActivity>()
        }
    }
}
