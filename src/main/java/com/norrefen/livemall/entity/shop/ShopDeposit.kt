package com.norrefen.livemall.entity.shop

/**
 * Only refusal_instructions, description and imgs may be null or omitted, defaulting to empty;
 * every other field is required.
 */
data class ShopDeposit(
    var member_id: Int,//买家会员id
    var goodname: String,//商品名称
    var create_time: String,//下单时间
    var thumb: String,
    var id: Int,//投诉id
    var merch_id: Int,//店铺id
    var good_id: Int,//商品id
    var falsify_id: String,//订单信息
    var merchname: String,//店铺名称
    var refusal_instructions: String?="",
    var description: String?="",
    var imgs: String?="",
    var spec: String,//商品规格
    var falsify: String,//投诉金额
    var type: Int,//投诉类型 1.假货投诉 2.虚假发货投诉
    var goodstype: Int,//商品类型
    var paystatus: Int,//付款状态
    var status: Int//0为处理中，1元预留不退，2为退款
)
