/*
 * Broadcast receiver that runs the supplied update callback only for intents whose action is
 * AppData.ACTION_NEW_USER.
 */
package com.norrefen.livemall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LoginReceiver (var update:()->Unit): BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        //更新登录状态
        if (intent?.action==AppData.ACTION_NEW_USER){
            update()
        }
    }
}
