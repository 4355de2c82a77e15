package com.norrefen.livemall.entity.shop

/**
 * The shop's live room state: 1 none yet, 2 under review, 3 approved, 4 banned; liveid is the room.
 */
data class Status(
    var status: Int = 0,
    var liveid: Long = 0
)
