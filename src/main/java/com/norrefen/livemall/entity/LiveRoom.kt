package com.norrefen.livemall.entity

/**
 * 直播间信息
 */
data class LiveRoom(var liveid:Long, var livename:String?, var merchid:Long, var name:String?,
                    var avatar:String?, var watchnum:Int, var focusnum:Int, var merchisfollow:String?,
                    var merchfollowid:Long, var merchfollownum:Int, var liveisfollow:String?,
                    var livefollowid:Long, var img:String?, var isstart:Int, var rtmpurl:String?,
                    var pushurl:String?, var livegroupid:String?, var livegoodlist:List<Good>?)
