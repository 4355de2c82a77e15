/*
 * Shows a welcome banner when someone joins the chat group. The banner disappears again after
 * three seconds. All view work is posted to the activity's UI thread, and the same Runnable both
 * hides the banner and is cancelled on each new join. Because of this, rapid joins keep the banner
 * visible until three seconds after the latest join. Departures are only logged.
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Stupid
import com.norrefen.livemall.util.LogUtil

class MemberEnterListener(private val activity: LiveActivity) : V2TIMGroupListener() {

    // Hides the welcome banner again
    private val runnable = Runnable {
        activity.findViewById<TextView>(R.id.enter).visibility = View.GONE
    }

    override fun onMemberEnter(groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
        super.onMemberEnter(groupID, memberList)
        activity.runOnUiThread {
            // Cancelling the pending hide first makes a new join restart the three-second timer
            // rather than letting an older one cut the banner short.
            activity.findViewById<TextView>(R.id.enter).removeCallbacks(runnable)
            LogUtil.d(memberList?.last()?.toString() ?: "unknown")
            // The member's nickName field is parsed as JSON into Stupid, and only the last member
            // in the list is greeted.
            val s = Gson().fromJson(memberList?.last()?.nickName, Stupid::class.java)
            activity.findViewById<TextView>(R.id.enter).text =
                "欢迎 ${s?.nickname} 来到直播间"
            activity.findViewById<TextView>(R.id.enter).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.enter)
                .postDelayed(runnable, 3000)
        }

    }

    /**
     * Departures only produce a log line; the banner is not touched.
     */
    override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
        super.onMemberLeave(groupID, member)
        LogUtil.d("${member?.nickName}退出")
    }

}
