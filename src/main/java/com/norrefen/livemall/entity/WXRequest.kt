package com.norrefen.livemall.entity

/**
 * A WeChat prepay result: the fields of the app's payment request, and the order id to query.
 */
data class WXRequest(
    var appid: String? = null,
    var mch_id: String? = null,
    var prepay_id: String? = null,
    var nonce_str: String? = null,
    var timestamp: String? = null,
    var sign: String? = null,
    var merOrderId: String? = null
)
