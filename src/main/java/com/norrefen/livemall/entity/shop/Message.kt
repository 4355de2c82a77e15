package com.norrefen.livemall.entity.shop

/**
 * A message to the shop. type 1 comes from a user or shop (name, img), 2 is a system message.
 */
data class Message(
    var sendid: Long = 0,
    var type: Int = 0,
    var name: String? = null,
    var img: String? = null,
    var msg: String? = null,
    var time: String? = null
)
