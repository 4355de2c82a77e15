package com.norrefen.livemall.entity

//版本
data class Version(
        var version: String,//版本号
        var url: String )//下载地址
