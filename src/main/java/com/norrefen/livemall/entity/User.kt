package com.norrefen.livemall.entity

import com.norrefen.livemall.entity.shop.Merch

//用户信息需要有的字段
data class User(var userid: Long,
                var avatar: String?,
                var nickname: String,
                var levelname: String,
                var levelcode: String,
                var growth_value: String,
                var accessToken: String,
                var usersig: String,
                var headimg: String? = "",
                var mobile: String = "",
                var gender: String? = "",
                var address: String = "[]",
                var merchlist: List<MyMerch>? = emptyList(),//商家权限集合
                var liveid: String? = "",
                var livename: String? = "",
                var type: String? = "normal",
                var myAddress: ArrayList<Address>? = null,
                var myShopId: Long = 0,
                var myLiveId: Long = 0,
                var myShop : Merch.Info ?= null,
                var stotrType: String? = ""//店铺类型名，店铺保证金按它定额
) {

    /**
     * Replaces the data-class toString, so only the first eight constructor fields appear;
     * headimg, mobile, address, merchlist, myShop and the rest never show here.
     */
    override fun toString(): String {
        // Builds JSON-like text. userid and growth_value go unquoted and the other values are
        // wrapped in double quotes as they stand. A null avatar prints as "null".
        return "{userid:$userid,avatar:\"$avatar\",nickname:\"$nickname\",levelname:\"$levelname\",levelcode:\"$levelcode\",growth_value:$growth_value,accessToken:\"$accessToken\",usersig:\"$usersig\"}"
    }

    //我的店铺权限
    data class MyMerch(
            var id: Long,
            var store_name: String,
            var type: String
    )


}
