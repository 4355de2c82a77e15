/*
 * Holds one live-stream preview entry; every field must be passed, since none has a default.
 */
package com.norrefen.livemall.entity.shop

data class LivePreview(
    var merId: Long,
    var previewTime: String?,
    var merName: String?,
    var focus: Int,
    var views: Int,
    var isStart: Int,
    var followMerStatus: Int,
    var followStatus: Int,
    var merImg: String?,
    var liveImg: String?,
    var liveTheme: String?,
    var liveName: String?
)
