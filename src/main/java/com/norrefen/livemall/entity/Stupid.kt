package com.norrefen.livemall.entity

/**
 * The profile carried as JSON in an IM member's nickName.
 */
data class Stupid(
    var nickname: String? = null,
    var levelcode: String? = null
)
