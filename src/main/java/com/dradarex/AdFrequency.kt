package com.dradarex

import android.content.SharedPreferences
import android.preference.PreferenceManager

/** Today's click and show counts per ad unit, kept in the default preferences as DailyCounter values. */
@Suppress("DEPRECATION")
object AdFrequency {
    private const val CLICK_KEY = "com.garlabex.sp.key.ad_click_num_"
    private const val SHOW_KEY = "com.garlabex.sp.key.ad_show_num_"

    @JvmStatic
    fun getClickNum(adId: String): Int = read(CLICK_KEY + adId)

    @JvmStatic
    fun getClickCount(adId: String): Int = getClickNum(adId)

    @JvmStatic
    fun getShowCount(adId: String): Int = read(SHOW_KEY + adId)

    @JvmStatic
    fun recordClick(adId: String) = increment(CLICK_KEY + adId)

    @JvmStatic
    fun recordShow(adId: String) = increment(SHOW_KEY + adId)

    private fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppHolder.context)

    private fun read(key: String): Int {
        val parts = prefs().getString(key, "")!!.split("_")
        if (parts.size != 2 || !DailyCounter.isToday(parts[1])) {
            return 0
        }
        return parts[0].toIntOrNull() ?: 0
    }

    private fun increment(key: String) {
        prefs().edit().putString(key, DailyCounter.encode(read(key) + 1)).apply()
    }
}
