package com.norrefen.livemall

import com.norrefen.livemall.entity.User
import com.norrefen.livemall.viewmodel.shop.ProductVm

object AppData{

    const val ACTION_NEW_USER= "action_new_user"
    const val SHOWGUIDE= "showguide"
    const val SETTING="setting"
    /**
     * Key in the SETTING preferences that holds the signed-in user as JSON.
     */
    const val USER="user"

    /**
     * Push receiver: the title of notifications the app raises itself, and the "step" codes it
     * broadcasts with MessageReceiver.TEST_ACTION.
     */
    const val LOCAL_NOTIFICATION_TITLE = "本地通知"
    const val TEST_LOCAL_NOTIFICATION = 1
    const val TEST_NOTIFICATION = 2
    const val TEST_SET_TAG = 3
    const val TEST_DEL_TAG = 4
    const val TEST_SET_ACCOUNT = 5
    const val TEST_DEL_ACCOUNT = 6

    //声明手机号
    var mobile=""

    //声明用户对象
    var user: User?=null

    /**
     * Uploads shared by screens without a view model of their own: upload(activity, path).
     */
    var vm: ProductVm? = ProductVm()

    /**
     * The new-user coupon's price, as EventAct last read it.
     */
    var price = ""
}
