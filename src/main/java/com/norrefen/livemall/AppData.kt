package com.norrefen.livemall

import com.norrefen.livemall.entity.User

object AppData{

    const val ACTION_NEW_USER= "action_new_user"
    const val SHOWGUIDE= "showguide"
    const val SETTING="setting"
    /**
     * Key in the SETTING preferences that holds the signed-in user as JSON.
     */
    const val USER="user"

    //声明手机号
    var mobile=""

    //声明用户对象
    var user: User?=null
}
