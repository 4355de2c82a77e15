/*
 * Shows a chat screen for the conversation whose id and title arrive as intent extras, with the
 * app's own title bar and custom messages drawn as product cards. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, reacts to IM login results and to switches in message
 * mode. onResume starts IM, logs in, or attaches the ChatInfo, depending on connection and login
 * state. When login succeeds the "login_success" broadcast calls setChatInfo, so the chat gets its
 * target either at resume time or after login.
 */
package com.norrefen.livemall.activity.shop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.LogUtil
import kotlinx.android.synthetic.main.act_im.*
import org.json.JSONObject

class ImActivity : BaseActivity() {

    private val id get() = intent.getStringExtra("id")

    private val name get() = intent.getStringExtra("title")

    /**
     * The manual-mode notice is shown and then hidden again 3000 ms later; any action other than
     * the four handled ones shows a generic toast.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                when (action) {
                    "msg_type_manual" -> {
                        chat.noticeLayout.content.text = "已为您转入人工客服"
                        chat.noticeLayout.contentExtra.visibility = View.GONE
                        chat.noticeLayout.visibility = View.VISIBLE
                        chat.postDelayed({
                            chat.noticeLayout.visibility = View.GONE
                        }, 3000)
                    }
                    "msg_type_auto" -> {
                        LogUtil.d("MSG_TYPE_AUTO")
                    }
                    "login_success" -> {
                        setChatInfo()
                    }
                    "login_failed" -> {
                        Toast.makeText(this@ImActivity, "登录失败", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(this@ImActivity, "unknown error", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_im)
        CommonUtils.registerAppReceiver(this, receiver, IntentFilter().apply {
            addAction("login_success")
            addAction("login_failed")
            addAction("msg_type_auto")
            addAction("msg_type_manual")
        })
        // Replace the chat's default title bar with the app's own
        chat.titleBar.run {
            removeAllViews()
            val titleView = layoutInflater.inflate(R.layout.layout_titlebar, chat.titleBar, false)
            // Forces the inflated bar to fill the chat's title bar height rather than keep its own
            // layout height.
            titleView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            titleView.run {
                findViewById<TextView>(R.id.title).run {
                    // The title may be a JSON object such as {"nickname":"Ann"}, which shows
                    // "Ann"; plain text like "Ann" makes the parser throw, so the raw title is
                    // shown. A JSON object without "nickname" shows an empty title.
                    text = try {
                        JSONObject(name).optString("nickname")
                    } catch (e: Exception) {
                        name
                    }
                }
                findViewById<View>(R.id.back).setOnClickListener {
                    finish()
                }
                // Neither action button on the title bar is used here.
                findViewById<View>(R.id.operate2).visibility = View.GONE
                findViewById<View>(R.id.operate).visibility = View.GONE
            }
            addView(titleView)
        }
        chat.initDefault()
        chat.messageLayout.setOnCustomMessageDrawListener { viewGroup, messageInfo ->
            run {
                var good: Good? = null
                // The custom element's bytes are read as text and parsed as a Good; if parsing
                // fails, good stays null and the card is still drawn, with the placeholder image
                // and a price of "￥null".
                try {
                    good = Gson().fromJson(
                        String(messageInfo.timMessage.customElem.data),
                        Good::class.java
                    )
                } catch (e: Exception) {
                }
                val view = layoutInflater.inflate(R.layout.layout_im_custom, chat.messageLayout, false)
                Glide.with(view.context)
                    .load(good?.goodimg)
                    .placeholder(R.mipmap.ic_image_placeholder)
                    .centerCrop()
                    .into(view.findViewById<ImageView>(R.id.iv))
                view.findViewById<TextView>(R.id.good).text = good?.name
                view.findViewById<TextView>(R.id.price).text = "￥${good?.price}"
                viewGroup.addMessageContentView(view)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Not connected: start IM. Connected but logged out: log in, which later triggers
        // "login_success". Logged in: attach the chat target now if none is set yet.
        if(!NetWorkUtils.sIMSDKConnected) {
            IMUtil.initIM(applicationContext)
        } else {
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
                IMUtil.login(this)
            } else {
                // Skipped when a ChatInfo already exists, so returning to the screen does not
                // reset the open conversation.
                if (chat.chatInfo == null)
                    setChatInfo()
            }
        }
    }

    /**
     * Uses the raw id and title extras, not the nickname parsed for the title bar; called from
     * onResume and from the "login_success" broadcast.
     */
    fun setChatInfo() {
        LogUtil.d("chat:[id-${id}][name-${name}]")
        val info = ChatInfo().apply {
            type = 1
            id = this@ImActivity.id
            chatName = name
        }
        chat.chatInfo = info
    }

}
