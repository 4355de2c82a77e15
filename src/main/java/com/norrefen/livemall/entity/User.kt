package com.norrefen.livemall.entity

import com.google.gson.Gson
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
        // written as JSON strings, so a quote or backslash in them is escaped. A null avatar
        // prints as "null".
        val q = { v: Any? -> Gson().toJson("$v") }
        return "{userid:$userid,avatar:${q(avatar)},nickname:${q(nickname)},levelname:${q(levelname)},levelcode:${q(levelcode)},growth_value:$growth_value,accessToken:${q(accessToken)},usersig:${q(usersig)}}"
    }

    //我的店铺权限
    data class MyMerch(
            var id: Long,
            var store_name: String,
            var type: String
    )


}
