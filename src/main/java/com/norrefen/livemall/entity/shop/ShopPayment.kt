/*
 * Holds one shop deposit payment record as a plain data class; price and create_time are kept as
 * strings, and the status fields as integer codes.
 */
package com.norrefen.livemall.entity.shop

data class ShopPayment (
    /**
     * id
     */
    var id : Int,

    var margin_sn : String,

    /**
     * 保证金内容
     */
    var description : String,

    /**
     * 支付状态
     */
    var paystatus : Int,

    /**
     *      保证金状态
     */
    var state : Int,

    /**
     * 价格
     */
    var price : String,

    /**
     * 创建时间
     */
    var create_time : String,

    /**
     * 保证金id
     */
    var tag_id : Int,

    var violate :Int,

    var type:Int

)
