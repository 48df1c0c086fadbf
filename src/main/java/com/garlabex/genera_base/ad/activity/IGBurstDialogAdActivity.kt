/*
 * Runs a dialog-style ad screen that fires a particle burst at the screen centre every second
 * behind a native ad. onCreate loads the ad and starts a BurstHandler loop that feeds the shared
 * particleSystem. The particleView renders it only between onResume and onPause. EventBus events
 * then decide the ad's fate: a load event shows the ad, and a click event closes the screen.
 */
package com.garlabex.genera_base.ad.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.WindowManager
import com.dradarex.BurstParticleSystem
import com.dradarex.NativeDialogAdClickedEvent
import com.dradarex.NativeDialogAdLoadedEvent
import com.dradarex.LayoutIds
import com.dradarex.ParticleDrawableProvider
import com.garlabex.genera_base.ad.NativeDialogAdHelper
import com.garlabex.genera_base.base.StatusBarActivity
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_ad_burst_dialog.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The particle system is created with the activity and reached by BurstHandler through the
 * activity, so bursts go into the system the view is drawing.
 */
class IGBurstDialogAdActivity : StatusBarActivity() {    private val particleSystem = BurstParticleSystem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with the unregister in onDestroy, so events also arrive while
        // the activity is paused.
        EventBus.getDefault().register(this)
        // Only API 26 exactly gets an unspecified orientation; every other level is locked to
        // portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(LayoutIds.activity_ad_burst_dialog)

        NativeDialogAdHelper.hideNativeAd(this)
        NativeDialogAdHelper.loadAd()
        particleView.setTextureAtlasFactory(ParticleDrawableProvider(resources))
        particleView.setParticleSystem(particleSystem)
        // One initial message starts the loop; each handled message queues the next.
        BurstHandler(this).sendEmptyMessage(0)
        close_button.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeDialogAdClicked(event: NativeDialogAdClickedEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeDialogAdLoaded(event: NativeDialogAdLoadedEvent) {
        // Skips showing when state is already saved or the activity is finishing, for example a
        // load event that arrives after the close button was tapped.
        if (!supportFragmentManager.isStateSaved && !isFinishing) {
            NativeDialogAdHelper.showNativeAd(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Rendering runs only while the activity is in the foreground; onResume restarts it.
        particleView.stopRendering()
    }

    override fun onResume() {
        super.onResume()
        particleView.startRendering()
    }

    // Emits a burst at the screen centre every second while the activity is alive
    class BurstHandler(activity: IGBurstDialogAdActivity) : Handler() {        private val activityRef: WeakReference<IGBurstDialogAdActivity> = WeakReference(activity)
        /**
         * Placeholders of 1 that init replaces with the real display size.
         */
        private var screenWidth = 1
        private var screenHeight = 1

        init {
            val manager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            manager.defaultDisplay.getMetrics(metrics)
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        }

        /**
         * While the weak reference still yields the activity, the method bursts and reschedules
         * itself one second later. Once it returns null, nothing is rescheduled and the loop ends.
         */
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            activityRef.get()?.let {
                // Integer halves of the display size; on a 1080x1920 display the burst is at (540,
                // 960), and an odd width of 1081 still gives 540.
                it.particleSystem.burst(screenWidth / 2, screenHeight / 2)
                sendEmptyMessageDelayed(0, 1000)
            }
        }
    }
}
