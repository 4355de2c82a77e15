package com.norrefen.livemall.entity

/**
 * 已经开启的直播数量与总共的数量
 */
data class LiveNum (
        //已经开启几个
        var liveNum: Int,

        var dateName: String,

        var startTime: String,
        var endTime :String,

        //总共的直播场次
        var liveNumMax :Int
)
