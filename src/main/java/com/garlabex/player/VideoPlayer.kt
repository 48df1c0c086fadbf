package com.garlabex.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import cn.jzvd.JZUtils
import cn.jzvd.JzvdStd
import cn.jzvd.oO0o0o00

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dradarex.Logger2
import com.dradarex.R
import com.dradarex.ViewAnimator

class VideoPlayer : JzvdStd {

    internal var videoPlayerListener: VideoPlayerListener? = null
    internal var lock = false
    internal var mute = false

    /**
     * This tracks whether the bottom controls are visible, instead of reading it back from views.
     * It starts as INVISIBLE.
     */
    private var started = false
    private var bottomVisibility = View.INVISIBLE

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    /**
     * startsWith("http") also matches https. A currentUrl that is not a String never shows the
     * fab.
     */
    private fun showFabIfHttp() {
        if ((currentUrl as? String)?.startsWith("http") == true) {
            ViewAnimator.show(findViewById<FloatingActionButton>(R.id.fab))
        }
    }

    private fun hideFabIfHttp() {
        if ((currentUrl as? String)?.startsWith("http") == true) {
            ViewAnimator.hide(findViewById<FloatingActionButton>(R.id.fab))
        }
    }

    /**
     * The started flag is never cleared here, so super.OooO00o runs at most once per instance.
     */
    override fun OooO00o() {
        if (!started) {
            started = true
            super.OooO00o()
        }
    }

    override fun OooO0O0(percent: Int, current: Long, total: Long) {
        super.OooO0O0(percent, current,total)
        // A zero percent is not forwarded, so listeners never get 0 from this path.
        if (percent != 0) {
            videoPlayerListener?.onProgressUpdate(percent, current, total)
        }
    }

    override fun OooOo0(deltaX: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.OooOo0(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)

        // The dialog is built once, on first use, and reused by later moves.
        if (mProgressDialog == null) {
            val localView =
                LayoutInflater.from(context).inflate(R.layout.jz_dialog_progress, null)

            mDialogProgressBar = localView.findViewById(R.id.duration_progressbar)
            mDialogSeekTime = localView.findViewById(R.id.tv_current)
            mDialogTotalTime = localView.findViewById(R.id.tv_duration)
            OoooO0O = localView.findViewById(R.id.duration_image_tip)

            mProgressDialog = Oooo0oO(localView)
        }

        if (!mProgressDialog.isShowing) {
            mProgressDialog.show()
        }

        mDialogSeekTime.text = seekTime
        mDialogTotalTime.text = " / $totalTime"

        // Percent of the seek target. Position 45000 of 180000 gives 25. A non-positive position
        // or duration shows 0 rather than dividing by zero.
        mDialogProgressBar.progress =
            if (totalTimeDuration > 0 && seekTimePosition > 0)
                (seekTimePosition * 100 / totalTimeDuration).toInt()
            else 0

        // Positive seeks are not reported from here. Only the zero or negative case sends a 0
        // percent update.
        if (seekTimePosition <= 0 || totalTimeDuration <= 0) {
            videoPlayerListener?.onProgressUpdate(0, seekTimePosition, totalTimeDuration)
        }

        if (deltaX > 0) {
            OoooO0O.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            OoooO0O.setBackgroundResource(R.drawable.jz_backward_icon)
        }

        Oooo()
    }

    /**
     * Nothing happens unless the bottom controls are marked visible. Then oO0o0OoO picks which
     * method runs.
     */
    override fun Oooo() {
        when (oO0o0OoO) {
            1 ->
                if (bottomVisibility == View.VISIBLE) Oooo0o()
            3 ->
                if (bottomVisibility == View.VISIBLE) Oooo0OO()
            5 ->
                if (bottomVisibility == View.VISIBLE) Oooo0()
            6 ->
                if (bottomVisibility == View.VISIBLE) Oooo000()
        }
    }

    override fun Oooo0() {
        when (oO0o0Ooo) {
            0, 1 ->
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
            2 ->
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
        }
    }

    override fun Oooo000() {
        when (oO0o0Ooo) {
            0, 1 ->
                bottomVisibility = View.INVISIBLE
            2 ->
                bottomVisibility = View.INVISIBLE
        }
    }

    override fun Oooo00O() {
        when (oO0o0Ooo) {
            0, 1 ->
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
            2 ->
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
        }

        videoPlayerListener?.onControlsHidden()
    }

    override fun Oooo0O0() {
        when (oO0o0Ooo) {
            0, 1 -> {
                bottomVisibility = View.VISIBLE
                ViewAnimator.show(bottomProgressBar)
                showFabIfHttp()
            }
            2 -> {
                bottomVisibility = View.VISIBLE
                ViewAnimator.show(bottomProgressBar)
                showFabIfHttp()
            }
        }

        videoPlayerListener?.onBottomShown()
    }

    override fun Oooo0OO() {
        when (oO0o0Ooo) {
            0, 1 -> {
                bottomVisibility = View.INVISIBLE
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE
                )
            }
            2 -> {
                bottomVisibility = View.INVISIBLE
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE
                )
            }
        }

        videoPlayerListener?.onStartButtonShown()
    }

    override fun Oooo0o() {
        when (oO0o0Ooo) {
            0, 1 -> {
                bottomVisibility = View.INVISIBLE
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                o000oOoO()
            }
            2 -> {
                bottomVisibility = View.INVISIBLE
                OoooO0(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                o000oOoO()
            }
        }

        videoPlayerListener?.onBottomProgressShown()
    }

    override fun Oooo0o0() {
        when (oO0o0Ooo) {
            0, 1 -> {
                bottomVisibility = View.VISIBLE
                ViewAnimator.show(bottomProgressBar)
                showFabIfHttp()
            }
            2 -> {
                bottomVisibility = View.VISIBLE
                ViewAnimator.show(bottomProgressBar)
                showFabIfHttp()
            }
        }

        videoPlayerListener?.onFabShown()
    }

    /**
     * States 0, 5, 6 and 7 return before the post, so none of the hiding below happens for them.
     */
    override fun Oooo0oo() {
        when (oO0o0OoO) {
            0, 7, 5, 6 -> {
                return
            }
        }

        // The block runs later from the view's message queue, so these visibilities are applied
        // after the current call returns.
        post {
            bottomContainer.visibility = View.INVISIBLE
            bottomVisibility = View.INVISIBLE
            topContainer.visibility = View.INVISIBLE
            startButton.visibility = View.INVISIBLE
            if (Oooo0OO != null) Oooo0OO.dismiss()

            // The bottom progress bar and fab hiding are skipped when oO0o0Ooo is 3.
            if (oO0o0Ooo != 3) {
                bottomProgressBar.visibility = VISIBLE
                hideFabIfHttp()
            }

            videoPlayerListener?.onPlayingStarted()
        }
    }

    override fun OoooO0(
        state1: Int,
        state2: Int,
        state3: Int,
        state4: Int,
        state5: Int,
        state6: Int,
        state7: Int
    ) {
        super.OoooO0(
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
            state7
        )
        // The fab follows the sixth visibility argument, but only for http URLs.
        if ((currentUrl as? String)?.startsWith("http") == true) {
            val fab =
                findViewById<FloatingActionButton>(R.id.fab)
            fab.visibility = state6
        }
    }

    override fun OoooO00() {

        // OoooO and the clarity text run only when the bottom controls are not marked visible.
        if (bottomVisibility != View.VISIBLE) {
            OoooO()
            clarity.text = jzDataSource.oO0o0Oo().toString()
        }

        when (oO0o0OoO) {
            1 -> {
                Oooo0o()
                // Oooo0o sets bottomVisibility to INVISIBLE when oO0o0Ooo is 0–2. In those states
                // this check passes and OoooO runs again.
                if (bottomVisibility != View.VISIBLE) {
                    OoooO()
                }
            }
            3 -> {
                // In state 3, a tap toggles between Oooo0OO and Oooo0o0 depending on bottom
                // visibility. State 5 does the same with Oooo0 and Oooo0O0.
                if (bottomVisibility == View.VISIBLE) {
                    Oooo0OO()
                } else {
                    Oooo0o0()
                }
            }
            5 -> {
                if (bottomVisibility == View.VISIBLE) {
                    Oooo0()
                } else {
                    Oooo0O0()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_player_stand
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    override fun oO0oO000() {
        super.oO0oO000()
        (context as Activity).finish()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val duration = duration
            // This is Long arithmetic because duration is Long. Progress 50 of 200000 ms gives
            // 100000 ms.
            val time = (progress * duration / 100)
            val seekTime = JZUtils.oO0o0o0o(time)
            currentTimeTextView.text = seekTime
            videoPlayerListener?.onSeekTimeChanged(seekTime)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // While locked, touches are left unhandled and passed on.
        if (lock) {
            return false
        }

        val id = v.id
        if (id == R.id.surface_container) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    OoooOO0()
                    if (OooO0oo) {
                        val duration = duration
                        // Dividing by 1 when duration is 0 avoids a division by zero. For example,
                        // OooOOO0 = 30000 and duration = 120000 gives 25.
                        val progress = OooOOO0 * 100 / (if (duration == 0L) 1L else duration)
                        bottomProgressBar.progress = progress.toInt()
                    }
                    // A touch that ended without any seek, volume or brightness gesture is treated
                    // as a tap.
                    if (!OooO0oo && !OooO0oO && !OooO) {
                        oOo00O0O(102)
                        OoooO00()
                    }
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> OooOooO()
                MotionEvent.ACTION_UP -> OoooOO0()
            }
        }


        val x = event.x
        val y = event.y
        if (id == R.id.surface_container) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger2.debug(
                        "JZVD",
                        "onTouch surfaceContainer actionDown [" + this.hashCode() + "] "
                    )
                    OooO0Oo = true
                    OooO0o0 = x
                    OooO0o = y
                    OooO0oO = false
                    OooO0oo = false
                    OooO = false
                }
                MotionEvent.ACTION_MOVE -> {
                    Logger2.debug(
                        "JZVD",
                        "onTouch surfaceContainer actionMove [" + this.hashCode() + "] "
                    )
                    var deltaX = x - OooO0o0
                    var deltaY = y - OooO0o
                    val absDeltaX = Math.abs(deltaX)
                    val absDeltaY = Math.abs(deltaY)
                    if (oO0o0Ooo == 2) {
                        // Only one of seek, volume or brightness is chosen per touch. ACTION_DOWN
                        // clears all three flags.
                        if (!OooO0oo && !OooO0oO && !OooO) {
                            // No gesture is chosen until the finger moves more than 80 px on
                            // either axis. A horizontal move of at least 80 wins over a vertical
                            // one.
                            if (absDeltaX > 80f || absDeltaY > 80f) {
                                oO0o0OoO()
                                if (absDeltaX >= 80f) {
                                    // Seeking is not started while oO0o0OoO is 7.
                                    if (oO0o0OoO != 7) {
                                        OooO0oo = true
                                        OooOO0 = currentPositionWhenPlaying
                                    }
                                } else {
                                    val oldY = OooO0o0

                                    // The side is picked from the down-event x stored in OooO0o0.
                                    // A drag that starts left of half of ooOOoOO0 changes
                                    // brightness, and one that starts elsewhere changes volume.
                                    if (oldY < ooOOoOO0 * 0.5f) {
                                        OooO = true

                                        val lp =
                                            JZUtils.getWindow(context)
                                                .attributes
                                        val currentBrightness = lp.screenBrightness

                                        // A negative window brightness means the window follows
                                        // the system setting. In that case the 0–255 system value
                                        // is read instead. If that setting is missing, OooOO0o
                                        // keeps its previous value.
                                        if (currentBrightness < 0) {
                                            try {
                                                OooOO0o =
                                                    Settings.System.getInt(
                                                        context.contentResolver,
                                                        Settings.System.SCREEN_BRIGHTNESS
                                                    )
                                                    .toFloat()
                                                Logger2.debug("JZVD", "current system brightness: $OooOO0o")
                                            } catch (e: Settings.SettingNotFoundException) {
                                                e.printStackTrace()
                                            }

                                        } else {
                                            // Window brightness is on a 0–1 scale, so it is scaled
                                            // to 0–255 to match the system value and the maths
                                            // below.
                                            OooOO0o = currentBrightness * 255
                                            Logger2.debug("JZVD", "current activity brightness: $OooOO0o")
                                        }
                                    } else {
                                        OooO0oO = true
                                        OooOO0O =
                                            OooO0O0
                                                .getStreamVolume(
                                                    AudioManager.STREAM_MUSIC
                                                )
                                    }
                                }
                            }
                        }
                    }
                    if (OooO0oo) {
                        val totalTimeDuration = duration
                        // A drag across the full ooOOoOO0 width shifts the position by 60 seconds.
                        // With ooOOoOO0 = 1080 and deltaX = 540 from OooOO0 = 10000, the target is
                        // 40000 ms. It is then clamped to the range 0 to duration.
                        OooOOO0 = (OooOO0 + deltaX * 60 * 1000 / ooOOoOO0).toLong()
                        if (OooOOO0 > totalTimeDuration) {
                            OooOOO0 = totalTimeDuration
                        }
                        if (OooOOO0 < 0) {
                            OooOOO0 = 0
                        }
                        OooOo0(
                            deltaX,
                            JZUtils.oO0o0o0o(
                                OooOOO0
                            ),
                            OooOOO0,
                            JZUtils.oO0o0o0o(
                                totalTimeDuration
                            ),
                            totalTimeDuration
                        )
                    }
                    // When muted, the volume gesture is still chosen but changes nothing, so
                    // neither seek nor brightness takes over.
                    if (OooO0oO && !mute) {
                        // Screen y grows downward, so the sign is flipped to make an upward drag
                        // raise the volume.
                        deltaY = -deltaY
                        val max = OooO0O0.getStreamMaxVolume(
                            AudioManager.STREAM_MUSIC
                        )
                        val deltaV =
                            (max * deltaY * 3 / OooO00o).toInt()
                        OooO0O0.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            OooOO0O + deltaV, 0
                        )

                        //dialog中显示百分比
                        val volumePercent =
                            (OooOO0O * 100 / max + deltaY * 3 * 100 / OooO00o).toInt()
                        OooOo0o(-deltaY, volumePercent)
                    }
                    if (OooO) {
                        deltaY = -deltaY
                        // This uses the same scale as volume, on 0–255. With OooO00o = 1920, a 640
                        // upward drag adds 255.
                        val deltaV = (255 * deltaY * 3 / OooO00o).toInt()
                        val params =
                            JZUtils.getWindow(context).attributes
                        // The result is kept within 0.01 to 1. The lower bound stays above zero
                        // rather than at 0.
                        if ((OooOO0o + deltaV) / 255 >= 1) {//这和声音有区别，必须自己过滤一下负值
                            params.screenBrightness = 1f
                        } else if ((OooOO0o + deltaV) / 255 <= 0) {
                            params.screenBrightness = 0.01f
                        } else {
                            params.screenBrightness = (OooOO0o + deltaV) / 255
                        }
                        JZUtils.getWindow(context)
                            .attributes = params
                        //dialog中显示百分比
                        val brightnessPercent =
                            (OooOO0o * 100 / 255 + deltaY * 3 * 100 / OooO00o).toInt()
                        OooOo00(brightnessPercent)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    Logger2.debug(
                        "JZVD",
                        "onTouch surfaceContainer actionUp [" + this.hashCode() + "] "
                    )
                    OooO0Oo = false
                    oO0o0o0o()
                    oO0o0oO0()
                    oO0o0o0O()

                    if (OooO0oo) {
                        oOo00O0O(12)
                        oO0o0o00.oO0o0oO0(OooOOO0)
                        val duration = duration
                        // OooOOO0 was already clamped to 0..duration during the move, so this
                        // stays within 0–100.
                        val progress = OooOOO0 * 100 / (if (duration == 0L) 1L else duration)
                        progressBar.progress = progress.toInt()
                    }
                    if (OooO0oO) {
                        oOo00O0O(11)
                    }

                    OooOoO0()
                }
            }
        }

        return false
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // A zero buffer value is not forwarded to the listener.
        if (bufferProgress != 0) {
            videoPlayerListener?.onBufferUpdate(bufferProgress)
        }
    }

    /**
     * The body is empty, so the base behaviour does not run.
     */
    override fun Oooo00o() {

    }

    /**
     * Callbacks fired from the player's state changes. The progress and buffer callbacks skip zero
     * values, except the zero sent while seeking.
     */
    interface VideoPlayerListener {
        fun onBufferUpdate(percent: Int)
        fun onProgressUpdate(percent: Int, current: Long, duration: Long)
        fun onSeekTimeChanged(seekTime: String)
        fun onFabShown()
        fun onBottomProgressShown()
        fun onStartButtonShown()
        fun onBottomShown()
        fun onControlsHidden()
        fun onPlayingStarted()
    }
}
