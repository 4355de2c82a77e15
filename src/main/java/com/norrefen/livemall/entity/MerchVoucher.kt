package com.norrefen.livemall.entity

//卖家优惠卷
data class MerchVoucher(
    var goodlist: List<Voucher>,
    var merchname: String
)
