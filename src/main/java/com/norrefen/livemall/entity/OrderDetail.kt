/*
 * Holds one order's data as a data class. Most fields, including prices, quantity and pay status,
 * are nullable strings, while id, status, backstatus and commentstatus are non-null numbers.
 */
package com.norrefen.livemall.entity

data class OrderDetail(
        var id: Long,
        var createtime: String?,
        var goodname: String?,
        var address: String?,
        var orderid: String?,
        var thumb: String?,
        var num: String?,
        var mobile: String?,
        var realexpressprice: String?,
        var spec: String?,
        var name: String?,
        var paystatus: String?,
        var realprice: String?,
        var status: Int,
        var coupons: String?,
        var price: String?,
        var backstatus: Int,
        var store_name: String?,
        var expressinfo: String?,
        var commentstatus: Int
)
