/*
 * Wraps Tencent IM and TUIKit login, logout, group and profile calls for AppData.user, and reports
 * failures as broadcasts whose actions are the constants below. initIM registers a listener, then
 * initializes TUIKit. The listener logs in again after a reconnect and sends the user to LoginAct
 * when the session ends. A successful login then pushes the user's nickname and level into the IM
 * profile through setUserInfo. Successes go only to LogUtil, which prints nothing.
 */
package com.norrefen.livemall.util

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.gson.Gson

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.norrefen.livemall.AppData
import com.norrefen.livemall.activity.LoginAct

object IMUtil {
    const val SDKAPPID = 1400404340
    const val LOGIN_SUCCESS = "login_success"
    const val LOGIN_FAILED = "login_failed"
    const val LOGOUT_FAILED = "logout_failed"
    const val JOIN_GROUP_FAILED = "join_group_failed"
    const val QUIT_GROUP_FAILED = "quit_group_failed"

    /**
     * The listener keeps the passed context and uses it for toasts, activity starts and logins.
     */
    fun initIM(context: Context){
        TUIKit.removeIMEventListener(null)
        TUIKit.addIMEventListener(object : IMEventListener(){
            override fun onConnected() {
                super.onConnected()
                // Logs in again only when the SDK reports loginStatus 3 on reconnect.
                if(V2TIMManager.getInstance().loginStatus == 3){
                    login(context)
                }
            }

            override fun onForceOffline() {
                super.onForceOffline()
                val toast = Toast.makeText(context, "该账户已在别处登录!", Toast.LENGTH_LONG)
                toast.show()
                // With AppData.user cleared, login does nothing until a new user is set;
                // FLAG_ACTIVITY_NEW_TASK lets context start LoginAct even when it is not an
                // Activity.
                AppData.user = null
                val intent = Intent(context, LoginAct::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            override fun onUserSigExpired() {
                super.onUserSigExpired()
                // Same reset as a forced offline, without the toast.
                AppData.user = null
                val intent = Intent(context, LoginAct::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        })

        TUIKit.init(context, SDKAPPID, TUIKit.getConfigs())
    }

    /**
     * Does nothing when no user is stored; on success the profile update is started before
     * LOGIN_SUCCESS is broadcast, but it finishes asynchronously.
     */
    fun login(context: Context){
        val userInfo = AppData.user
        if(userInfo != null){
            TUIKit.login(userInfo.userid.toString(), userInfo.usersig, object : IUIKitCallBack{
                override fun onSuccess(data: Any?) {
                    LogUtil.d("腾讯IM登录成功")
                    setUserInfo()
                    context.sendBroadcast(Intent(LOGIN_SUCCESS))
                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    context.sendBroadcast(Intent(LOGIN_FAILED))
                }
            })
        }
    }

    fun logout(context: Context){
        TUIKit.logout(object : IUIKitCallBack{
            override fun onSuccess(data: Any?) {
                LogUtil.d("腾讯IM登出成功")
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                context.sendBroadcast(Intent(LOGIN_FAILED))
            }

        })
    }

    /**
     * A failure reaches listeners only as JOIN_GROUP_FAILED, without the error code or the group
     * ID.
     */
    fun joinGroup(context: Context, groupID: String, message: String){
        V2TIMManager.getInstance().joinGroup(groupID, message, object : V2TIMCallback{
            override fun onSuccess() {
                LogUtil.d("加入直播群聊成功")
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                context.sendBroadcast(Intent(JOIN_GROUP_FAILED))
            }
        })
    }

    fun quitGroup(context: Context, groupID: String){
        V2TIMManager.getInstance().quitGroup(groupID, object : V2TIMCallback{
            override fun onSuccess() {
                LogUtil.d("退出直播群聊成功")
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                context.sendBroadcast(Intent(QUIT_GROUP_FAILED))
            }
        })
    }

    /**
     * Reads the user's own IM profile, puts a JSON object into its nickname field and saves the
     * profile back with setSelfInfo.
     */
    fun setUserInfo(){
        val userInfo = AppData.user
        if(userInfo != null){
            V2TIMManager.getInstance().getUsersInfo(listOf(userInfo.userid.toString()), object : V2TIMValueCallback<List<V2TIMUserFullInfo>>{
                override fun onSuccess(infoList: List<V2TIMUserFullInfo>?) {
                    // A null or empty result skips the update, and only the first entry is used.
                    if(infoList != null && infoList.size > 0){
                        val v2TIMUserFullInfo = infoList[0]
                        //自定义信息（昵称，等级头衔，等级编号）
                        // Each value is written as a JSON string, so a quote or backslash is escaped.
                        val customInfo = "{" +
                                "\"nickname\":" + Gson().toJson(userInfo.nickname) + "," +
                                "\"levelname\":" + Gson().toJson(userInfo.levelname) + "," +
                                "\"levelcode\":" + Gson().toJson(userInfo.levelcode) + "}"
                        // For nickname Ann and level name Gold, the IM nickname becomes
                        // {"nickname":"Ann","levelname":"Gold","levelcode":…}, so readers must
                        // parse it as JSON; a null value is written as null.
                        v2TIMUserFullInfo.nickname = customInfo
                        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, object : V2TIMCallback{
                            override fun onSuccess() {
                                LogUtil.d("修改用户信息成功")
                            }

                            override fun onError(errorCode: Int, errorMessage: String?) {
                                LogUtil.d("修改用户信息失败:${errorMessage ?: "unknown"}")
                            }
                        })
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    LogUtil.d(errorMessage ?: "unknown")
                }
            })
        }
    }
}
