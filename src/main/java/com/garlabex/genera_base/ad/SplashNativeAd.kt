/*
 * Gates a splash ad activity on the number of splash shows stored for today, and also offers a
 * splash that shows no ad. The no-ad splash replaces the activity's content view. After one second
 * its Countdown asks SplashAdManager to show a splash ad and then finishes the activity. A
 * lifecycle observer undoes the view and the timer if the activity is destroyed first.
 */
package com.garlabex.genera_base.ad

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dradarex.AppHolder
import com.dradarex.LayoutIds
import com.dradarex.DailyCounter
import com.garlabex.genera_base.ad.activity.SplashNativeActivity
import com.garlabex.genera_base.base.AdConfig
import com.garlabex.genera_base.base.BaseActivity

@Suppress("DEPRECATION")
object SplashNativeAd {

    /**
     * For example, a stored count part of 2 from today with splashAdCount 3 gives 2 < 3, so the
     * activity starts; a count of 3 starts nothing.
     */
    fun showSplash(activity: Activity) {

        // num stays 0 when the stored value is missing, has no single "_", is not from today
        // or has a non-integer first part, so the splash then shows whenever splashAdCount
        // is above zero.
        var num = 0

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppHolder.context)

        // stored as "<count>_<number>"; only a well-formed value yields a count
        sharedPreferences.getString("com.garlabex.sp.key.splash_ad_show_num", "")!!.split("_").also { list ->

            if (list.size != 2) {

                return@also
            }

            if (!DailyCounter.isToday(list[1])) {

                return@also
            }

            // A count part that is not an integer leaves num at 0.
            list[0].toIntOrNull()?.also { num = it }
        }

        if (num < AdConfig.splashAdCount) {

            activity.startActivity(Intent(activity, SplashNativeActivity::class.java))
        }
    }

    fun showSplashWithoutAd(activity: BaseActivity) {

        val window: Window = activity.window
        val rootView = window.decorView.findViewById(android.R.id.content) as ViewGroup
        val splashView = LayoutInflater.from(activity).inflate(LayoutIds.layout_splash_native_without_ad, rootView, false)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Clearing the content root makes the splash view its only child.
        rootView.removeAllViews()
        rootView.addView(splashView, params)
        // The interval equals the total time, so the countdown does little but fire onFinish once
        // after one second.
        val countdown = Countdown(activity, 1000, 1000)
        countdown.start()
        val observer = object : LifecycleObserver {

            // Removes the splash view if it is still attached, unregisters the observer and
            // cancels the timer, so onFinish cannot act on a destroyed activity.
            @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy(owner: LifecycleOwner) {

                splashView.parent?.also { parent ->

                    (parent as ViewGroup).removeView(splashView)
                }

                activity.lifecycle.removeObserver(this)

                countdown.cancel()
            }
        }
        activity.lifecycle.addObserver(observer)
    }

    class Countdown(val activity: BaseActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {

            val manager = activity.supportFragmentManager

            // If state is already saved or the activity is finishing, the timer does nothing: no
            // splash ad is requested and this code does not finish the activity.
            if (manager.isStateSaved) {

                return
            }

            if (activity.isFinishing) {

                return
            }

            // The splash ad is requested before finish, while the activity is still running.
            SplashAdManager.INSTANCE.showSplashAd()

            activity.finish()
        }

        override fun onTick(millisUntilFinished: Long) {

            // do nothing
        }
    }
}
