/*
 * Holds nullable strings, integer flags and an optional list of nested three-string Data entries.
 */
package com.norrefen.livemall.entity

data class Express(var message: String?, var nu: String?, var ischeck: Int, var condition: String?,
                   var com: String?, var status: Int ,var state: Int, var data: List<Data>?) {

    data class Data(var time: String, var ftime: String, var context: String)

}
