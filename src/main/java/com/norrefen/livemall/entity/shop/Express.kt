/*
 * Carries an express result: nullable text fields, three Int flags, and a mutable list of Data
 * entries.
 */
package com.norrefen.livemall.entity.shop

data class Express(
    var message: String?,
    var nu: String?,
    var ischeck: Int,
    var condition: String?,
    var com: String?,
    var status: Int,
    var state: Int,
    var data: MutableList<Data>
) {

    /**
     * One list entry, with two non-null time strings and its context text.
     */
    data class Data(
        var time: String,
        var ftime: String,
        var context: String
    )

}
