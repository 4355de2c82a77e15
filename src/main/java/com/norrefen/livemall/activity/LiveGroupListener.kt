/*
 * Handles Tencent IM group events for LiveAct. When a member enters, it shows a welcome banner for
 * three seconds. When a member leaves, it only logs. When the group is dismissed, it stops the
 * video, switches the layout to a closed-room state, cancels act.countJob and shows a toast. The
 * enter TextView and the hide runnable work together across calls.
 */
package com.norrefen.livemall.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.pili.pldroid.player.widget.PLVideoView
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Stupid
import com.norrefen.livemall.util.LogUtil

class LiveGroupListener(private val act: LiveAct) : V2TIMGroupListener() {
    override fun onMemberEnter(groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
        super.onMemberEnter(groupID, memberList)
        act.runOnUiThread {
            // Dropping any pending hide first means a new arrival restarts the three-second timer
            // instead of being hidden early by an older post.
            act.findViewById<TextView>(R.id.enter).removeCallbacks(runnable)
            val gson=Gson()
            // The member's nick name carries a JSON profile
            gson.fromJson(memberList?.last()?.nickName, Stupid::class.java).apply {
                    // Only the last member in the list is greeted.
                    act.findViewById<TextView>(R.id.enter).text="欢迎 ${this?.nickname} 来到直播间"
                    act.findViewById<TextView>(R.id.enter).visibility= View.VISIBLE
                    act.findViewById<TextView>(R.id.enter).postDelayed(runnable,3*1000)
            }
        }
    }
    /**
     * INVISIBLE rather than GONE, so the banner keeps its space in the layout.
     */
    val runnable= Runnable {
        act.findViewById<TextView>(R.id.enter).visibility=View.INVISIBLE
    }

    override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
        super.onMemberLeave(groupID, member)
        LogUtil.d("${member?.nickName}退出")
    }

    override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
        super.onGroupDismissed(groupID, opUser)
        // The placeholder image covers the stopped video, and the auction and personal panels give
        // way to the chat layout.
        act.findViewById<PLVideoView>(R.id.live).stopPlayback()
        act.findViewById<ImageView>(R.id.placeholder).visibility=View.VISIBLE
        act.findViewById<ConstraintLayout>(R.id.auction).visibility = View.GONE
        act.findViewById<ConstraintLayout>(R.id.personal).visibility = View.GONE
        act.findViewById<LinearLayout>(R.id.chatlayout).visibility = View.VISIBLE
        act.findViewById<LinearLayout>(R.id.auctionlayout).visibility = View.INVISIBLE
        act.countJob?.cancel()
        Toast.makeText(act, "直播间已关闭", Toast.LENGTH_LONG).show()
    }
}
