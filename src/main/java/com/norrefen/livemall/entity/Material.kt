/*
 * Plain data holder whose generated equals, hashCode and copy cover all five fields.
 */
package com.norrefen.livemall.entity

data class Material(var id:Int, var name:String?, var code:Int, var status:Int, var orderno:Int)
