/*
 * Wraps a Jzvd-based `video_player` in a full player screen: it inflates the layout, wires
 * rotation, mute, ±10 s seek, lock, play and back controls, and reacts to `VideoPlayer` callbacks.
 * Those callbacks drive the top bar, control bar and system bars, the seek bar and time labels,
 * and a native pause ad. Each bar change posts a `ControllerShowEvent` on EventBus. Rotation and
 * mute are read from SharedPreferences when the view is built and written on each toggle. The host
 * Activity is expected to forward its pause and resume through `onHostPause` and `onHostResume`,
 * and the context is cast to `Activity` in several places.
 */
package com.garlabex.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout

import cn.jzvd.JZMediaManager
import cn.jzvd.JZUserAction
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd

import com.dradarex.AppHolder
import com.dradarex.DimenUtil
import com.dradarex.Logger2
import com.dradarex.R
import com.dradarex.SystemBarUtil
import com.dradarex.ControllerShowEvent
import com.dradarex.ViewAnimator
import com.garlabex.genera_base.ad.NativeAdHelper
import com.garlabex.genera_base.base.BaseActivity
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import kotlinx.android.synthetic.main.layout_player_view_player.view.*

import org.greenrobot.eventbus.EventBus

class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), VideoPlayer.VideoPlayerListener {


    /**
     * Shared by all instances, so a rotation or mute choice made in one player is restored by the
     * next one built.
     */
    private val prefs: SharedPreferences =
        AppHolder.app.getSharedPreferences("com.garlabex.sp_mvp_video", Context.MODE_PRIVATE)!!
    /**
     * Defaults to sensor, the state whose icon is neither landscape nor portrait.
     */
    private var rotation = prefs.getInt("com.garlabex.sp.key.rotation", SCREEN_ORIENTATION_SENSOR)
    /**
     * Set only by onHostPause and cleared only by onHostResume once playback restarts.
     */
    private var pausedByHost = false
    private var muted = prefs.getBoolean("com.garlabex.sp.key.mute", false)
    /**
     * A ViewStub detaches itself once inflated, so keeping the inflated view here stops a second
     * onError from looking up the stub again.
     */
    private var errorView: View? = null
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Holds the result of NativeAdHelper.showPauseAd and is reset to false whenever the pause
     * container is emptied.
     */
    var pauseAdShown = false
    /**
     * Mirrored into video_player.lock by the lock click handler; while it is true,
     * dispatchTouchEvent reveals the unlock icon on every touch.
     */
    var lock = false

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below the fields that initView reads (prefs, rotation, muted, audioManager).
     */
    init {
        initView(context)
    }

    /**
     * Showing the controls also shows the system bars and posts ControllerShowEvent(true);
     * hideControls below does the reverse.
     */
    private fun showControls() {
        ViewAnimator.show(layout_player_topbar)
        ViewAnimator.show(layout_player_controlbar)
        applyNormalBar()
    }

    private fun hideControls() {
        ViewAnimator.hide(layout_player_topbar)
        ViewAnimator.hide(layout_player_controlbar)
        applyFullScreenBar()
    }

    /**
     * Any value other than landscape or portrait, including SENSOR, gets the neutral icon.
     */
    private fun rotationIconRes(orientation: Int): Int =
        when (orientation) {
            SCREEN_ORIENTATION_LANDSCAPE -> R.drawable.ic_rotation_landscape2
            SCREEN_ORIENTATION_PORTRAIT -> R.drawable.ic_rotation_portrait2
            else -> R.drawable.ic_rotation2
        }


    /**
     * 隐藏 status bar 和 navigation bar
     */
    private fun applyFullScreenBar() {
        // The builder is configured inside run and applied by commit; attach casts the context, so
        // a non-Activity context throws here.
        SystemBarUtil.hideBars().run {
            includeNavigationBar(true)
            attach(context as Activity)
        }.commit()

        EventBus.getDefault().post(ControllerShowEvent(false))
    }

    /**
     * 显示 status bar 和 navigation bar
     */
    private fun applyNormalBar() {
        // An alpha of 128 out of 255 gives black bars at about half opacity.
        SystemBarUtil.showBars().run {
            statusBarColor(Color.BLACK)
            statusBarAlpha(128)
            includeNavigationBar(true)
            navigationBarColor(Color.BLACK)
            navigationBarAlpha(128)
            attach(context as Activity)
        }.commit()

        EventBus.getDefault().post(ControllerShowEvent(true))
    }

    fun initView(context: Context?) {
        // Must come first, because the synthetic accessors used below look the child views up
        // inside this layout.
        View.inflate(context, R.layout.layout_player_view_player, this)
        video_player.videoPlayerListener = this
        player_seek_bar.setOnSeekBarChangeListener(video_player)
        // FULLSCREEN_ORIENTATION is a static on Jzvd, so the last value set by any instance
        // applies to all players.
        Jzvd.FULLSCREEN_ORIENTATION = rotation
        rotation_image.setImageResource(rotationIconRes(rotation))
        // The icon, the Activity orientation, Jzvd's fullscreen orientation and the stored
        // preference are updated together so they stay in step. A stored value outside the three
        // constants falls into else and becomes SENSOR on the first click.
        rotation_image.setOnClickListener {
            // landscape -> portrait -> sensor -> landscape
            rotation = when (rotation) {
                SCREEN_ORIENTATION_LANDSCAPE -> SCREEN_ORIENTATION_PORTRAIT
                SCREEN_ORIENTATION_SENSOR -> SCREEN_ORIENTATION_LANDSCAPE
                else -> SCREEN_ORIENTATION_SENSOR
            }
            rotation_image.setImageResource(rotationIconRes(rotation))
            JZUtils.setRequestedOrientation(context, rotation)
            Jzvd.FULLSCREEN_ORIENTATION = rotation
            prefs.edit().putInt("com.garlabex.sp.key.rotation", rotation).apply()
            // Every control click restarts the dismiss timer, so the controls stay up while the
            // user is interacting.
            video_player.startDismissControlViewTimer()
        }
        // Mutes the device music stream, not only this player, so the stored flag affects all
        // music playback while the player is shown; onDetachedFromWindow lifts it.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted)
        iv_mute.setImageResource(if (muted) R.drawable.ic_mute_on2 else R.drawable.ic_mute_off2)
        video_player.mute = muted
        iv_mute.setOnClickListener {
            muted = !muted
            video_player.mute = muted
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted)
            iv_mute.setImageResource(if (muted) R.drawable.ic_mute_on2 else R.drawable.ic_mute_off2)
            prefs.edit().putBoolean("com.garlabex.sp.key.mute", muted).apply()
            video_player.startDismissControlViewTimer()
        }

        // Goes through Jzvd's own start button, so play and pause follow the player's normal state
        // handling.
        player_video_play.setOnClickListener {
            video_player.startButton.performClick()
        }
        // Skipped while duration is 0 or less. At a position of 25000 ms the seek goes to 15000.
        // At 7000 ms, 7000 - 10000 = -3000 is clamped to 0, and the label is set to 00:00 right
        // away.
        video_replay10.setOnClickListener {
            val duration = JZMediaManager.getDuration()
            val currentPosition = JZMediaManager.getCurrentPosition()
            if (duration > 0) {
                val time = currentPosition - 10 * 1000
                JZMediaManager.seekTo(if (time <= 0) 0L else time)
                if (time <= 0) {
                    player_current_time.text = "00:00"
                }
            }
            video_player.startDismissControlViewTimer()
        }
        // With a duration of 60000 and a position of 55000, the target 65000 is clamped to 60000.
        player_forward10.setOnClickListener {
            val duration = JZMediaManager.getDuration()
            val currentPosition = JZMediaManager.getCurrentPosition()
            if (duration > 0) {
                val time = currentPosition + 10 * 1000
                JZMediaManager.seekTo(if (time >= duration) duration else time)
            }
            video_player.startDismissControlViewTimer()
        }
        layout_player_controlbar.setOnClickListener {
            video_player.startDismissControlViewTimer()
        }
        // Shared by the lock button and the locked icon, so either one toggles the lock. Locking
        // hides both bars and the system bars but keeps the bottom progress bar and the lock icon
        // visible.
        val lockClick: (View) -> Unit = {
            video_player.startDismissControlViewTimer()
            lock = !lock
            video_player.lock = lock
            if (lock) {
                ViewAnimator.hide(layout_player_topbar)
                ViewAnimator.hide(layout_player_controlbar)
                ViewAnimator.show(video_player.bottomProgressBar)
                ViewAnimator.show(video_locked)
                applyFullScreenBar()
            } else {
                ViewAnimator.show(layout_player_topbar)
                ViewAnimator.show(layout_player_controlbar)
                ViewAnimator.makeInvisible(video_locked)
                ViewAnimator.hide(video_player.bottomProgressBar)
                applyNormalBar()
            }
        }
        player_video_lock.setOnClickListener(lockClick)
        video_locked.setOnClickListener(lockClick)
        player_back.setOnClickListener(BackClickListener(context))
    }

    /**
     * Resumes in the reverse order of onHostPause: first the user-action event, then the media
     * manager, then the player state.
     */
    fun onHostResume() {
        // Restarts playback only when the pause came from onHostPause, so a pause chosen by the
        // user is left as is.
        if (video_player?.currentState == Jzvd.CURRENT_STATE_PAUSE && pausedByHost) {
            video_player.onEvent(JZUserAction.ON_CLICK_RESUME)
            JZMediaManager.start();
            video_player.onStatePlaying()
            pausedByHost = false
        }
    }

    fun onHostPause() {
        Logger2.log("video_player?.currentState:" + video_player?.currentState)
        // PREPARING counts as well, so a video that is still loading when the host pauses is also
        // paused and later resumed.
        if (video_player?.currentState == Jzvd.CURRENT_STATE_PLAYING || video_player?.currentState == Jzvd.CURRENT_STATE_PREPARING) {
            video_player.onEvent(JZUserAction.ON_CLICK_PAUSE)
            JZMediaManager.pause();
            video_player.onStatePause()
            // Marks this pause so onHostResume knows it may restart playback.
            pausedByHost = true
        }
    }

    fun hidePauseAd() {
        ViewAnimator.hide(player_pause_container)
        // Removing the children drops the old ad view, so the next onPauseShow fills an empty
        // container.
        player_pause_container.removeAllViews()
        pauseAdShown = false
    }

    fun playVideo(url: String, title: String, screen: Int) {
        // A new AndroidMediaPlayer is installed before setUp; clicking the start button then
        // begins playback.
        Jzvd.setMediaInterface(AndroidMediaPlayer())
        video_player.setUp(url, title, screen)
        video_player.startButton.performClick()
        player_video_title.text = title
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unmutes the music stream on every detach, even when the stored flag is true; the flag
        // stays saved, so initView mutes again in the next instance.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
    }

    /**
     * The event is still passed on to the children through super, and its result is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (lock) {
            video_player.startDismissControlViewTimer()
            ViewAnimator.show(video_locked)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Keeps the top bar visible when an error occurs, and inflates the error layout only the first
     * time.
     */
    override fun onError() {
        ViewAnimator.show(layout_player_topbar)
        if (errorView == null) {
            errorView = findViewById<ViewStub>(R.id.layout_player_error).inflate()
        }
    }

    /**
     * Runs when the dismiss timer ends; the lock icon is hidden too, and a later touch while
     * locked brings it back.
     */
    override fun onControlsDismissed() {
        hideControls()
        ViewAnimator.makeInvisible(video_locked)
    }

    override fun onSeekTimeChanged(progressTime: String) {
        player_current_time.text = progressTime
    }

    override fun onPauseShow() {
        //显示广告
        player_video_play.setImageResource(R.drawable.ic_play)
        // The pause ad needs a ready ad, an Activity that isn't finishing, and a resumed
        // BaseActivity host; otherwise only the play icon changes.
        if (!NativeAdHelper.isAdReady() || (context as Activity).isFinishing || player_pause_container.context !is BaseActivity || !(player_pause_container.context as BaseActivity).isResumed)
            return
        ViewAnimator.show(player_pause_container)
        // The ad uses the current configuration orientation, and whether it was shown is stored in
        // pauseAdShown.
        NativeAdHelper.showPauseAd( player_pause_container,resources.configuration.orientation).let {
            pauseAdShown = it
        }

        // The close button is looked up after the ad is placed; the safe call skips wiring it if
        // the ad layout has none.
        player_pause_container.findViewById<View>(R.id.close_button)?.setOnClickListener {
            hidePauseAd()
        }
    }

    override fun onPreparing() {
        // Only currentScreen values 0, 1 and 2 hide the bars here; in every case handled, the
        // system bars stay shown.
        when (video_player.currentScreen) {
            0, 1 -> {
                ViewAnimator.hide(layout_player_topbar)
                ViewAnimator.hide(layout_player_controlbar)
                applyNormalBar()
            }
            2 -> {
                ViewAnimator.hide(layout_player_topbar)
                ViewAnimator.hide(layout_player_controlbar)
                applyNormalBar()
            }
        }
    }

    override fun onProgressUpdate(progress: Int, position: Long, duration: Long) {
        player_seek_bar.progress = progress
        // Position and duration are in milliseconds and are formatted by JZUtils.stringForTime.
        player_current_time.text = JZUtils.stringForTime(position)
        player_end_time.text = JZUtils.stringForTime(duration)
    }

    override fun onPlayingClear() {
        // Only screens 0 to 2 hide the controls, but the icon switch and the pause-ad cleanup
        // below run for any screen.
        when (video_player.currentScreen) {
            0, 1 -> {
                hideControls()
            }
            2 -> {
                hideControls()
            }
        }
        player_video_play.setImageResource(R.drawable.ic_pause)
        ViewAnimator.hide(player_pause_container)
        player_pause_container.removeAllViews()
        pauseAdShown = false
    }

    override fun onBufferUpdate(percent: Int) {
        player_seek_bar.secondaryProgress = percent
    }

    override fun onPlayingShow() {
        // For other currentScreen values only the system bars are shown, through the call after
        // the when.
        when (video_player.currentScreen) {
            0, 1 -> {
                showControls()
            }
            2 -> {
                showControls()
            }
        }
        applyNormalBar()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        Logger2.log("newConfig?.orientation:" + newConfig?.orientation)
        // In landscape, an ad media view 150 dp or taller is capped at 150 dp; for example, a 300
        // dp view becomes 150 dp.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val adView = findViewById<UnifiedNativeAdView>(R.id.adView)
            if (adView != null && (adView.mediaView?.height ?: 0) >= DimenUtil.dp(150f)) {
                adView.mediaView.layoutParams.height = DimenUtil.dp(150f)
                adView.mediaView.requestLayout()
            }
        }
    }

    /**
     * Finishes the context it was given, which must be an Activity, or the cast throws on click.
     */
    private class BackClickListener(private val context: Context?) : View.OnClickListener {
        override fun onClick(v: View?) {
            (context as Activity).finish()
        }
    }


}
