/*
 * Describes one record: ids, lotsno and the lotinfo list are required, while every String field
 * except lotsno may be null.
 */
package com.norrefen.livemall.entity

data class JointDetail(
        var thumb: String?,
        var price: String?,
        var merchname: String?,
        var name: String?,
        var id: Long,
        var lotsno: String,
        var merchid: Long,
        var finishtime: String?,
        var lotinfo: List<LotInfo>,
        var material: String?,
        var imid: String?,
        var status: String?
)
