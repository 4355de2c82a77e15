package com.norrefen.livemall.util

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Small text and date helpers of the shop's report and product screens. Week ranges come with
 * their times ("yyyy-MM-dd HH:mm:ss"), month days without ("yyyy-MM-dd").
 */
object StringUtil {
    private fun format(calendar: Calendar, pattern: String) =
        SimpleDateFormat(pattern, Locale.CHINA).format(calendar.time)

    /** Monday of this week, moved [weeks] weeks. */
    private fun monday(weeks: Int) = Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        add(Calendar.WEEK_OF_YEAR, weeks)
    }

    @JvmStatic
    fun HasDigit(content: String) = content.any { it.isDigit() }

    @JvmStatic
    fun getLastMonday() = format(monday(-1), "yyyy-MM-dd 00:00:00")

    @JvmStatic
    fun getLastSunday() = format(monday(-1).apply { add(Calendar.DAY_OF_MONTH, 6) }, "yyyy-MM-dd 23:59:59")

    @JvmStatic
    fun getLastMonthOFFirstDay() = format(Calendar.getInstance().apply {
        add(Calendar.MONTH, -1)
        set(Calendar.DAY_OF_MONTH, 1)
    }, "yyyy-MM-dd")

    @JvmStatic
    fun getLastMonthOFLastDay() = format(Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.DAY_OF_MONTH, -1)
    }, "yyyy-MM-dd")

    @JvmStatic
    fun getThisMonthOFFirstDay() = format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }, "yyyy-MM-dd")

    /** A number as plain text, without exponent or trailing zeros. */
    @JvmStatic
    fun number2String(number: Any?): String =
        runCatching { BigDecimal(number.toString()).stripTrailingZeros().toPlainString() }.getOrDefault(number.toString())
}
