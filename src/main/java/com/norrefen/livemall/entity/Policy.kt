package com.norrefen.livemall.entity

/**
 * The user agreement or the privacy policy: name is the title, comment the HTML body.
 */
data class Policy(
    var name: String? = null,
    var comment: String? = null
)
