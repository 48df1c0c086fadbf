/*
 * Adjusts the status bar for specific device brands. It switches to dark icons through reflection
 * on vendor-only window fields, or places a colored view the height of the status bar into the
 * decor view. The height is read from the system "status_bar_height" dimen and cached, with a
 * fallback helper when that dimen is absent. The vendor calls report success as a Boolean and turn
 * reflection failures into false.
 */
package com.dradarex

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat

object StatusBarUtil {

    /** 缓存状态栏高度 */
    private var cachedStatusBarHeight: Int = 0

    /**
     * Returns null without doing anything when activity is null; otherwise the new view is added
     * on top of the window's decor view.
     */
    fun addStatusBarView(activity: Activity?, color: Int): View? {
        activity ?: return null
        val decorView = activity.window.decorView as ViewGroup
        return createStatusBarView(activity, color).also {
            decorView.addView(it)
        }
    }

    fun createStatusBarView(activity: Activity, color: Int): View {
        return View(activity).apply {
            // Height comes from getStatusBarHeight, so the first call may resolve and cache it.
            layoutParams = android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight()
            )
            setBackgroundColor(color)
        }
    }

    fun setStatusBarLightMode(activity: Activity?) {
        activity ?: return
        // Brands not listed here, and the two fallback brands outside API 19–22, get no change.
        when {
            "meizu".equals(Build.BRAND, ignoreCase = true) ->
                setMeizuStatusBarDarkIcon(activity.window, true)
            "xiaomi".equals(Build.BRAND, ignoreCase = true) ->
                setMiuiStatusBarDarkIcon(activity.window, true)
            "oppo".equals(Build.BRAND, ignoreCase = true) ||
                    "vivo".equals(Build.BRAND, ignoreCase = true) ->
                if (Build.VERSION.SDK_INT in 19..22) {
                    // On these brands and API levels, a solid colored strip takes the place of
                    // dark icons.
                    val color = ContextCompat.getColor(activity, R.color.status_bar_background)
                    addStatusBarView(activity, color)
                }
        }
    }

    fun setMeizuStatusBarDarkIcon(window: Window?, dark: Boolean): Boolean {
        // Returns false early for a null window and for this one device model.
        if (window == null || "m040".equals(Build.MODEL, ignoreCase = true)) {
            return false
        }
        return try {
            val lp = window.attributes
            val darkFlag = android.view.WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = android.view.WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // Sets or clears only the dark-icon bit and leaves the other bits in the flags field
            // as they were.
            value = if (dark) value or bit else value and bit.inv()
            meizuFlags.setInt(lp, value)
            // The modified attributes are assigned back so the window applies the new flags.
            window.attributes = lp
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun setMiuiStatusBarDarkIcon(window: Window?, dark: Boolean): Boolean {
        if (window == null) return false
        return try {
            val clazz = window.javaClass
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            // setExtraFlags takes a value and a mask; dark passes the flag as both, while light
            // passes 0 with the flag as mask, which clears just that bit.
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            if (dark) {
                extraFlagField.invoke(window, darkFlag, darkFlag)
            } else {
                extraFlagField.invoke(window, 0, darkFlag)
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getStatusBarHeight(): Int {
        // 0 means "not yet resolved", so a height that resolves to 0 is looked up again on every
        // call.
        if (cachedStatusBarHeight != 0) return cachedStatusBarHeight
        val context = AppHolder.appContext
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        cachedStatusBarHeight = if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            // Used only when the system dimen is missing; the argument is 24 on API 23 and above
            // and 25 below.
            DimenUtil.fallbackStatusBarHeight(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25
            )
        }
        return cachedStatusBarHeight
    }
}
