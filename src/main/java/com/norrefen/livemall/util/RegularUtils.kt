/*
 * Reports whether a string lacks any 11-character run matching one of four phone-number patterns:
 * it returns false on the first match and true otherwise, including for input shorter than 11
 * characters.
 */
package com.norrefen.livemall.util

import java.util.regex.Pattern

object RegularUtils {

    fun isMobile(phone: String): Boolean {
        if (phone.length < 11) {
            return true
        }
        // Every 11-character window is collected; for "a13800000000" the windows are "a1380000000"
        // and "13800000000", the second matches the first rule, and the result is false.
        val mobile = phone.toCharArray()
        val phoneList: MutableList<String> = ArrayList()
        for (i in mobile.indices) {
            val phoneStr = StringBuilder()
            for (j in 0..10) {
                if (i + j < mobile.size) phoneStr.append(mobile[i + j])
            }
            if (phoneStr.length == 11) {
                phoneList.add(phoneStr.toString())
            }
        }
        val rules: MutableList<String> = ArrayList()
        // 手机规则
        rules.add("^1(3[0-9]|5[0-35-9]|8[025-9])\\d{8}$")
        // 移动规则
        rules.add("^1(34[0-8]|(3[5-9]|5[017-9]|8[2378])\\d)\\d{7}$")
        // 联通规则
        rules.add("^1(3[0-2]|5[256]|8[56])\\d{8}$")
        //电信规则
        rules.add("^1((33|53|8[019])[0-9]|349)\\d{7}$")
        for (strPhone in phoneList) {
            for (rule in rules) {
                val p = Pattern.compile(rule)
                val m = p.matcher(strPhone)
                if (m.matches()) {
                    return false
                }
            }
        }
        return true
    }
}
