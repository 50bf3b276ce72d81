package com.landelia.android.activity.message.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间显示工具
 * Server times come as text, "yyyy-MM-dd HH:mm:ss" or shorter; IM times as milliseconds.
 */
object TimeUtil {

    private val formats = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

    /**
     * Parses a server time. Text that fits none of the formats gives null.
     */
    private fun parse(timeStr: String?): Date? {
        if (timeStr.isNullOrEmpty()) return null
        for (pattern in formats) {
            try {
                return SimpleDateFormat(pattern, Locale.CHINA).parse(timeStr.trim())
            } catch (e: ParseException) {
            }
        }
        return null
    }

    private fun format(pattern: String, milliseconds: Long): String {
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(milliseconds))
    }

    /**
     * 日期差：0今天，1昨天，-1明天
     */
    private fun daysBeforeToday(milliseconds: Long): Int {
        val today = Calendar.getInstance()
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        val day = Calendar.getInstance()
        day.timeInMillis = milliseconds
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return Math.round((today.timeInMillis - day.timeInMillis) / (24 * 60 * 60 * 1000.0)).toInt()
    }

    /**
     * 消息时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy年M月d日 HH:mm"。
     * abbreviate 时，昨天以前的日期不带时分。
     */
    @JvmStatic
    fun getTimeShowString(milliseconds: Long, abbreviate: Boolean): String {
        val days = daysBeforeToday(milliseconds)
        if (days == 0) {
            return format("HH:mm", milliseconds)
        }
        if (days == 1) {
            return "昨天 " + format("HH:mm", milliseconds)
        }
        val now = Calendar.getInstance()
        val then = Calendar.getInstance()
        then.timeInMillis = milliseconds
        val datePattern = if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) "M月d日" else "yyyy年M月d日"
        return if (abbreviate) format(datePattern, milliseconds) else format("$datePattern HH:mm", milliseconds)
    }

    /**
     * Server time text shown the same way; text that cannot be parsed is shown as it came.
     */
    @JvmStatic
    fun getTimeShowString(timeStr: String?): String {
        val date = parse(timeStr) ?: return timeStr ?: ""
        return getTimeShowString(date.time, false)
    }

    /**
     * 当前时间是否已到 timeStr（如优惠券的生效时间）。没有时间或无法解析时视为已到。
     */
    @JvmStatic
    fun isGreaterToday(timeStr: String?): Boolean {
        val date = parse(timeStr) ?: return true
        return System.currentTimeMillis() >= date.time
    }

    /**
     * "今天"、"明天"、"后天"，其他日期为空字符串
     */
    @JvmStatic
    fun descriptiveData(milliseconds: Long): String {
        return when (daysBeforeToday(milliseconds)) {
            0 -> "今天"
            -1 -> "明天"
            -2 -> "后天"
            else -> ""
        }
    }

    /**
     * 解析 "yyyy-MM-dd"（或带时分秒）的日期；无法解析时为 1970-01-01。
     */
    @JvmStatic
    fun getDateFromFormatString(timeStr: String?): Date {
        return parse(timeStr) ?: Date(0)
    }
}
