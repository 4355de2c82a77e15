/*
 * Hosts the shop-side bottom tab bar, swapping the release, message and mine fragments inside one
 * frame, while the home tab hands off to MainAct. A tab click clears the previous tab's selected
 * children and marks the new tab's children. It then adds the fragment the first time, or hides
 * the current fragment and shows or adds the new one, and records it in mShownFragment. A receiver
 * registered in onCreate and unregistered in onDestroy toggles the unread badge. onNewIntent turns
 * a DEST extra into a tab click, and activity results go to the shown fragment.
 */
package com.norrefen.livemall.activity.shop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.fragment.shop.HomeFragment
import com.norrefen.livemall.fragment.shop.MessageFragment
import com.norrefen.livemall.fragment.shop.MineFragment
import com.norrefen.livemall.fragment.shop.ReleaseFragment
import com.norrefen.livemall.util.CommonUtils

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity(), View.OnClickListener {

    private val homeFg = HomeFragment()
    private val releaseFg = ReleaseFragment()
    private val messageFg = MessageFragment()
    private val mineFg = MineFragment()
    /**
     * Assigned only at the end of onClick, after the fragment transaction. ShownFragmentRef also
     * reads and writes it.
     */
    internal lateinit var mShownFragment: Fragment
    /**
     * Holds the tab whose children are currently marked selected. It is null until the first
     * click.
     */
    private var mSelectedTab: LinearLayout? = null
    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action_has_unread" -> {
                    unread2.visibility = if (intent.getBooleanExtra("extra_has_unread", false)) View.VISIBLE
                    else View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        CommonUtils.registerAppReceiver(this, msgReceiver, IntentFilter("action_has_unread"))
        home.setOnClickListener(this)
        release.setOnClickListener(this)
        message.setOnClickListener(this)
        mine.setOnClickListener(this)
        unread2.visibility = if (intent.getBooleanExtra("extra_has_unread", false)) View.VISIBLE else View.GONE

        // Opening on the mine tab also initializes mShownFragment, which onActivityResult reads.
        mine.performClick()//default show
    }

    override fun onDestroy() {
        unregisterReceiver(msgReceiver)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // Deselecting first leaves only the newly clicked tab selected. The cast below requires
        // every clicked view to be a LinearLayout.
        mSelectedTab?.children?.forEach { it.isSelected = false }
        mSelectedTab = v as LinearLayout
        mSelectedTab!!.children.forEach { it.isSelected = true }
        if (v == home) {//home in another activity
            // Home is served by MainAct, so this activity launches it with DEST set to HOME and
            // closes without touching the shown fragment.
            startActivity<MainAct>(DEST to HOME)
            finish()
            return
        }
        val fg = when (v) {
            release -> releaseFg
            message -> messageFg
            mine -> mineFg
            else -> throw NullPointerException("unknown click")
        }
        // The first fragment is simply added. Later switches hide the current fragment so that
        // fragments sharing the frame do not overlap.
        if (!::mShownFragment.isInitialized) {
            supportFragmentManager.beginTransaction().add(R.id.frame, fg).commit()
        } else {
            // Re-clicking the visible tab changes only the selection state.
            if (fg == mShownFragment) return
            // A fragment added earlier is shown again instead of being added a second time, so it
            // keeps its state.
            if (fg.isAdded) {
                supportFragmentManager.beginTransaction()
                        .hide(mShownFragment)
                        .show(fg)
                        .commit()
            } else {
                supportFragmentManager.beginTransaction()
                        .hide(mShownFragment)
                        .add(R.id.frame, fg)
                        .commit()
            }
        }
        mShownFragment = fg
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra gives -1, which falls to the toast, as do MINE (19) and unknown codes.
        // For example, DEST=17 clicks the release tab.
        when (intent?.getIntExtra(DEST, -1)) {
            HOME -> {
                home.performClick()
            }
            RELEASE -> {
                release.performClick()
            }
            MESSAGE -> {
                message.performClick()
            }
            else -> {
                Toast.makeText(this, "unsupported operation", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the currently shown fragment receives the result.
        mShownFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * HOME to MINE are the tab codes passed under the DEST key.
         */
        const val DEST = "dest"
        const val HOME = 16
        const val RELEASE = 17
        const val MESSAGE = 18
        const val MINE = 19
    }
}
