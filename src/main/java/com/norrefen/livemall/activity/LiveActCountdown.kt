package com.norrefen.livemall.activity

import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.delay
import org.json.JSONObject

// Shows the remaining time once per second, then closes the win popup
suspend fun countDown(act: LiveAct, json: JSONObject, msg: V2TIMMessage){
    // resttime is in milliseconds, and a missing value gives 0, so the popup closes at once. For
    // example, 3725000 shows 1:2:5, with no zero padding.
    val time=json.optLong("resttime")
    var i=time
    while (i>0){
        val hour=i/1000/60/60
        val minute=(i-hour*1000*60*60)/1000/60
        val second=(i-hour*1000*60*60-minute*1000*60)/1000
        act.winLeft.text="剩余有效时间：${hour}:${minute}:${second}"
        delay(1 * 1000)
        i-=1000
    }
    act.winTheBid.dismiss()
}
