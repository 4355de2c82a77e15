package com.norrefen.livemall.activity

import com.google.gson.reflect.TypeToken
import com.norrefen.livemall.entity.Coupon

/**
 * 获取Gson的Type
 */
class CouponListType : TypeToken<ArrayList<Coupon>>() {

}
