/*
 * Collects system-bar settings in a Builder, which starts with the bars shown, the content not
 * under them, the navigation bar left out, and both colours opaque black. with or attach turns the
 * builder into a StatusBar, and init or commit writes the settings to the window. Nothing reaches
 * the window until init runs.
 */
package com.dradarex

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.ColorUtils

/**
 * Hides an activity's system bars (full screen) or shows them in a colour with an alpha (0-255).
 * The player's view calls it SystemBarUtil, the image viewer StatusBarStyler.
 */
class StatusBar private constructor(private val activity: Activity, private val builder: Builder) {

    class Builder {
        internal var hidden = false
        internal var underBars = false
        internal var withNavigationBar = false
        internal var statusColor = Color.BLACK
        internal var statusAlphaValue = 255
        internal var navigationColor = Color.BLACK
        internal var navigationAlphaValue = 255

        fun setFullScreen(fullScreen: Boolean) = apply { hidden = fullScreen }

        /** Lays the content out under the status bar. */
        fun setTranslucent(translucent: Boolean) = apply { underBars = translucent }

        fun includeNavigationBar(include: Boolean) = apply { withNavigationBar = include }

        fun statusBarColor(color: Int) = apply { statusColor = color }

        fun statusBarAlpha(alpha: Int) = apply { statusAlphaValue = alpha }

        /**
         * This changes only the status bar's colour. navigationBarColor sets the navigation bar.
         */
        fun setColor(color: Int) = statusBarColor(color)

        fun setAlpha(alpha: Int) = statusBarAlpha(alpha)

        fun navigationBarColor(color: Int) = apply { navigationColor = color }

        fun navigationBarAlpha(alpha: Int) = apply { navigationAlphaValue = alpha }

        fun with(activity: Activity) = StatusBar(activity, this)

        fun attach(activity: Activity) = with(activity)
    }

    /** Applies the bars' state to the activity's window. */
    fun init() {
        val window = activity.window
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (builder.hidden) {
            // In full screen no bar colours are applied, and the navigation bar stays visible
            // unless includeNavigationBar(true) was called.
            flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (builder.withNavigationBar) {
                flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        // With the sticky immersive flag, bars that the user swipes in hide
                        // themselves again.
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The alpha replaces the colour's own alpha. For example, Color.BLACK with an alpha of
            // 128 gives 0x80000000.
            window.statusBarColor = ColorUtils.setAlphaComponent(builder.statusColor, builder.statusAlphaValue)
            if (builder.underBars) {
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            // The navigation colour and layout flag are applied only when
            // includeNavigationBar(true) was called.
            if (builder.withNavigationBar) {
                window.navigationBarColor = ColorUtils.setAlphaComponent(builder.navigationColor, builder.navigationAlphaValue)
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
        }
        // This assignment replaces every earlier system UI flag on the decor view instead of
        // adding to them.
        window.decorView.systemUiVisibility = flags
    }

    fun commit() = init()

    companion object {
        @JvmStatic
        fun builder() = Builder()

        // This returns a Builder, so the caller still has to call with and then init.
        fun hideBars() = Builder().setFullScreen(true)

        fun showBars() = Builder().setTranslucent(true)

        fun hasNavigationBar(activity: Activity): Boolean {
            // getIdentifier returns 0 when the resource does not exist, and the method then
            // answers false.
            val id = activity.resources.getIdentifier("config_showNavigationBar", "bool", "android")
            return id > 0 && activity.resources.getBoolean(id)
        }
    }
}

typealias SystemBarUtil = StatusBar

typealias StatusBarStyler = StatusBar
