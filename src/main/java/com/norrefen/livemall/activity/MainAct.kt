package com.norrefen.livemall.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.fragment.app.Fragment

import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.MessageFg
import com.norrefen.livemall.fragment.MineFg
import com.norrefen.livemall.fragment.FollowFg
import com.norrefen.livemall.fragment.HomeFg
import com.norrefen.livemall.util.CommonUtils

import kotlinx.android.synthetic.main.act_main.*

/**
 * The buyer's tab host: home, follow, messages and me. The Int extra "dest" picks the tab.
 */
class MainAct : ScopedActivity(), View.OnClickListener {

    private val homeFg = HomeFg()
    private val followFg = FollowFg()
    private val messageFg = MessageFg()
    private val mineFg = MineFg()
    private lateinit var mShownFragment: Fragment
    private var mSelectedTab: LinearLayout? = null
    private var unread = false
    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            unread = intent?.getBooleanExtra("extra_has_unread", false) == true
            unread1.visibility = if (unread) View.VISIBLE else View.GONE
        }
    }

    fun hasUnread() = unread

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main)
        CommonUtils.registerAppReceiver(this, msgReceiver, IntentFilter("action_has_unread"))
        home.setOnClickListener(this)
        follow.setOnClickListener(this)
        message.setOnClickListener(this)
        mine.setOnClickListener(this)
        select(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        select(intent)
    }

    private fun select(intent: Intent?) {
        when (intent?.getIntExtra(DEST, HOME)) {
            FOLLOW -> follow
            MESSAGE -> message
            MINE -> mine
            else -> home
        }.performClick()
    }

    override fun onDestroy() {
        unregisterReceiver(msgReceiver)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        mSelectedTab?.children?.forEach { it.isSelected = false }
        mSelectedTab = v as LinearLayout
        mSelectedTab!!.children.forEach { it.isSelected = true }
        val fg = when (v) {
            follow -> followFg
            message -> messageFg
            mine -> mineFg
            else -> homeFg
        }
        if (!::mShownFragment.isInitialized) {
            supportFragmentManager.beginTransaction().add(R.id.frame, fg).commit()
        } else {
            if (fg == mShownFragment) return
            val transaction = supportFragmentManager.beginTransaction().hide(mShownFragment)
            if (fg.isAdded) transaction.show(fg) else transaction.add(R.id.frame, fg)
            transaction.commit()
        }
        mShownFragment = fg
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mShownFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val DEST = "dest"
        const val HOME = 16
        const val FOLLOW = 17
        const val MESSAGE = 18
        const val MINE = 19
    }
}
