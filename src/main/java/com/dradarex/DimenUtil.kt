package com.dradarex

import android.content.Context
import android.content.res.Resources

/** Sizes in pixels: dp conversions and the system bars' heights. */
object DimenUtil {

    @JvmStatic
    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp(dp)

    /** The status bar's height in pixels for a height in dp, used when the system gives none. */
    @JvmStatic
    fun fallbackStatusBarHeight(dp: Int): Int = dp(dp.toFloat())

    /** The navigation bar's height in pixels, 0 when the system gives none. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
