/*
 * Plain data record that links a member, merchant and good by their ids to display strings and
 * integer type and status codes.
 */
package com.norrefen.livemall.entity

data class Deposit(
    var member_id: Int,
    var goodName: String,
    var create_time: String,
    var thumb: String,
    var id: Int,
    var merch_id: Int,
    var good_id: Int,
    var falsify_id: String,
    var merchname: String,
    var spec: String,
    var falsify: String,
    var type: Int,
    var goodstype: Int,
    var paystatus: Int,
    var status: Int
)
