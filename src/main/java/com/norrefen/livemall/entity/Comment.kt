package com.norrefen.livemall.entity

/**
 * A buyer's review of a shop. img is a comma-separated list of picture urls.
 */
data class Comment(
    var avatar: String? = null,
    var nickname: String? = null,
    var finishtime: String? = null,
    var score: String? = null,
    var comment: String? = null,
    var img: String? = null
)
