package com.norrefen.livemall.entity.shop

/**
 * Only merPriceSum is numeric; the other sums need parsing first.
 */
data class ShopAssert(
    var merMarginSum: String,//店铺保证金总额
    var merPriceSum: Double,//核对提现总额
    var falsifySum: String,//假货赔付总额
    var freeze: Int //账户是否冻结 0是未冻结1是已冻结
)
