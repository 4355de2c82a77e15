/*
 * Menu screen that routes each row to another screen. The help and feedback rows open their
 * activities directly. The agreement and privacy rows open CommWebAct, each with its own page
 * address and title, so one web screen serves both documents.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import org.jetbrains.anko.startActivity

class HelpAndFeedbackAct : ScopedActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_help_feedback)

        findViewById<TextView>(R.id.subject).text = "反馈与政策"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        // Anko's startActivity builds an explicit intent for the given activity with no extras and
        // launches it.
        findViewById<LinearLayout>(R.id.help).setOnClickListener { startActivity<HelpAct>() }
        findViewById<LinearLayout>(R.id.feedback).setOnClickListener { startActivity<FeedbackAct>() }
        findViewById<LinearLayout>(R.id.aggrement).setOnClickListener {
            // CommWebAct receives the page to load under "url" and its heading under "title"; the
            // privacy row below uses the same two keys.
            Intent(this, CommWebAct::class.java).apply {
                putExtra("url", "http://app.example:8989/user_xy.html")
                putExtra("title", "用户协议")
                startActivity(this)
            }
        }
        findViewById<LinearLayout>(R.id.privacy).setOnClickListener {
            Intent(this, CommWebAct::class.java).apply {
                putExtra("url", "http://app.example:8989/VipProtect_UseProtect.html")
                putExtra("title", "隐私政策")
                startActivity(this)
            }
        }
    }
}
