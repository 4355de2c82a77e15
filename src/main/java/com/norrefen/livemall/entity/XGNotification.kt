package com.norrefen.livemall.entity

/**
 * A shown push notification, as the receiver records it.
 */
data class XGNotification(
    var msg_id: Long = 0,
    var title: String? = null,
    var content: String? = null,
    var notificationActionType: Int = 0,
    var activity: String? = null,
    var update_time: String? = null
)
