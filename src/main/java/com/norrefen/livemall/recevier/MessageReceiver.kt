/*
 * Handles push SDK callbacks by logging their outcome and, for notification display, tag and
 * account results, telling the rest of the app by broadcast. Each broadcast uses TEST_ACTION with
 * a "step" extra taken from AppData, so a listener tells the events apart by that extra rather
 * than by the action. Handlers that receive a nullable Context return early when it or the result
 * is null, so nothing is logged or sent in that case. Custom content on text messages and clicks
 * is read as JSON, and only its "key" field is used, for logging.
 */
package com.norrefen.livemall.recevier

import android.content.Context
import android.content.Intent
import android.util.Log

import com.tencent.android.tpush.NotificationAction
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.XGNotification

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK calls these overrides and none of them returns a value, so their effects are log lines
 * and broadcasts.
 */
class MessageReceiver : XGPushBaseReceiver() {
    companion object {
        /**
         * Sent with no extras right after the step broadcast when a notification is shown.
         */
        val ACTION="action"
        /**
         * Shared action for every step broadcast sent here; the "step" extra carries which event
         * happened.
         */
        val TEST_ACTION = "com.qq.xgdemo.activity.TEST_ACTION"
        val LogTag = "JWX-push"
    }
    /**
     * Only logs: the message itself and, when present, the "key" value from its custom JSON.
     */
    override fun onTextMessage(context: Context, message: XGPushTextMessage) {
        val text = "收到消息:$message"
        val customContent: String? = message.getCustomContent();
        Log.i(LogTag, "onTextMessage: "+customContent)
        // Null or empty content skips parsing; malformed JSON is printed and swallowed, so the
        // final log line still runs.
        if (customContent != null && customContent.length != 0) {
            try {
                val json = JSONObject(customContent)
                // isNull is true for a missing key as well as for a JSON null, so getString is
                // reached only for a present value.
                if (!json.isNull("key")) {
                    val value = json.getString("key")
                    Log.d(LogTag, "get custom value:$value")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        Log.d(LogTag, text)
    }
    override fun onNotificationShowedResult(context: Context?, notifiShowedRlt: XGPushShowedResult?
    ) {
        if (context == null || notifiShowedRlt == null) {
            return
        }
        // Copies the shown notification's id, title, content, action type and activity into a
        // record stamped with the local time below.
        var info = XGNotification()
        info.msg_id = notifiShowedRlt.msgId
        info.title = notifiShowedRlt.title
        info.content = notifiShowedRlt.content
        info.notificationActionType = notifiShowedRlt.notificationActionType
        info.activity = notifiShowedRlt.activity

        // The pattern uses 24-hour HH, and Calendar.getInstance gives the device's default time
        // zone.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        info.update_time = df.format(Calendar.getInstance().time)
        val intent =
            Intent(TEST_ACTION)
        // The step is chosen by exact title match alone, so any notification titled
        // AppData.LOCAL_NOTIFICATION_TITLE reports the local-notification step.
        if (notifiShowedRlt.title == AppData.LOCAL_NOTIFICATION_TITLE) {
            intent.putExtra(
                "step",
                AppData.TEST_LOCAL_NOTIFICATION
            )
        } else {
            intent.putExtra(
                "step",
                AppData.TEST_NOTIFICATION
            )
        }
        // Order: the step broadcast goes first, then a bare ACTION broadcast without a step.
        context.sendBroadcast(intent)
        context.sendBroadcast(Intent(ACTION))
        val text = "您有1条新消息, 通知被展示 ， ${notifiShowedRlt.toString()}, PushChannel:${notifiShowedRlt.getPushChannel()}"
        Log.d(LogTag, text)
    }

    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?
    ) {
        if (context == null || message == null) {
            return
        }
        var text = ""
        // Error code 0 means success; the token is logged only, not kept.
        if (errorCode == 0) {
            text = "注册成功1. token：" + message.token
        } else {
            text = message.toString() + "注册失败，错误码：" + errorCode
        }
        Log.d(LogTag, text)
    }

    /**
     * Only logs the result; unlike the tag handlers, it sends no broadcast.
     */
    override fun onUnregisterResult(context: Context?, errorCode: Int) {
        if (context == null) {
            return
        }

        var text = ""
        if (errorCode == 0) {
            text = "反注册成功"
        } else {
            text = "反注册失败" + errorCode
        }
        Log.d(LogTag, text)
    }

    /**
     * The TEST_SET_TAG step is broadcast whatever errorCode is, so listeners learn that the call
     * finished but not whether it succeeded.
     */
    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String) {
        if (context == null) {
            return
        }
        var text = ""
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功"
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode
        }
        Log.d(LogTag, text)
        val intent =
            Intent(TEST_ACTION)
        intent.putExtra("step", AppData.TEST_SET_TAG)
        context.sendBroadcast(intent)
    }

    /**
     * Mirrors onSetTagResult with the TEST_DEL_TAG step, which is also sent on failure.
     */
    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String) {
        if (context == null) {
            return
        }
        var text = ""
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功"
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode
        }
        Log.d(LogTag, text)
        val intent =
            Intent(TEST_ACTION)
        intent.putExtra("step", AppData.TEST_DEL_TAG)
        context.sendBroadcast(intent)
    }
    /**
     * Attribute results are ignored.
     */
    override fun onSetAttributeResult(context: Context?, errorCode: Int, attribute: String?) {}
    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, attribute: String?) {}

    /**
     * Context is non-null here, so there is no guard; the step goes out for any errorCode, and the
     * account is not read.
     */
    override fun onSetAccountResult(context: Context, errorCode: Int, account: String?) {
        val intent =
            Intent(TEST_ACTION)
        intent.putExtra(
            "step",
            AppData.TEST_SET_ACCOUNT
        )
        context.sendBroadcast(intent)
    }

    override fun onDeleteAccountResult(context: Context, errorCode: Int, account: String?) {
        val intent =
            Intent(TEST_ACTION)
        intent.putExtra(
            "step",
            AppData.TEST_DEL_ACCOUNT
        )
        context.sendBroadcast(intent)
    }

    override fun onNotificationClickedResult(context: Context?, message: XGPushClickedResult?
    ) {
        if (context == null || message == null) {
            return
        }
        var text = ""
        // Action types other than clicked and delete leave text empty, so an empty line is logged
        // at the end.
        if (message.getActionType() == NotificationAction.clicked.type) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message
        } else if (message.getActionType() == NotificationAction.delete.type) {
            // 通知被清除
            text = "通知被清除 :" + message
        }

        // 获取自定义key-value
        val customContent: String? = message.getCustomContent();
        // Same "key" parsing as onTextMessage, done whatever the action type.
        if (customContent != null && customContent.length != 0) {
            try {
                val json = JSONObject(customContent)
                if (!json.isNull("key")) {
                    val value = json.getString("key")
                    Log.d(LogTag, "get custom value:$value")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        Log.d(LogTag, text)
    }


}
