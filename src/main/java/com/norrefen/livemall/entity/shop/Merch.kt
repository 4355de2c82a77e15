/*
 * Holds a merchant record as two data classes: summary values as nullable strings, with the full
 * details nested in Info and serialized along with them.
 */
package com.norrefen.livemall.entity.shop

import java.io.Serializable

/**
 * merchinfo is non-null, so it must be supplied at construction; all properties are var, so equals
 * and hashCode follow current values.
 */
data class Merch(var credit: String?, var goodsnum: String?, var shareorders: String?, var limittime: String?, var createtime: String?, var merchinfo: Info) : Serializable {
    /**
     * Info must implement Serializable too, because serializing a Merch also writes this nested
     * object and would otherwise throw NotSerializableException.
     */
    data class Info(var id: Long, var avatar: String?, var store_name: String?, var description: String?, var weixin: String?, var mobile: String?, var bg_img: String?, var create_at: String?, var update_at: String?, var member_id: Long, var state: Int, var isrecommend: Int, var label: String?, var categoryid: Int, var margin: String?, var focusnum: Long, var step: Int, var businessid: Int, var sellid: Int, var realname: String?, var idcard: String?, var idcard_front: String?, var idcard_back: String?, var idcard_hold: String?, var limit_time: String?, var score: Int, var levelid: Int, var defaults_open: Int, var defaults_num: Int, var refund_open: Int, var refund_num: Int, var level_open: Int, var link: String?, var isstep: Int, var deposit: String?, var autodeduct: Int, var isauction: Int, var isdirect: Int, var isquality: Int, var postage: Int, var refund: Int, var isoem: Int, var isopen: Int, var type: Int, var islive: Int, var ischipped: Int, var refund_address: String?, var refund_mobile: String?, var refund_link: String?) : Serializable
}
