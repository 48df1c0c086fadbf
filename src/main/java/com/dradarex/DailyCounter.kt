package com.dradarex

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A count kept for one day, stored as "<count>_<day>" with the day written as yyyyMMdd. */
object DailyCounter {

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    @JvmStatic
    fun encode(count: Int): String = count.toString() + "_" + today()

    @JvmStatic
    fun isToday(day: String): Boolean = day == today()
}
