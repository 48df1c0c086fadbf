/*
 * A video player view built on JzvdStd that replaces the stock control layout with its own
 * visibility rules and forwards buffering, progress, seek, error and control-visibility events to
 * an optional VideoPlayerListener. The private bottomVisibility flag records whether the bottom
 * controls are treated as shown: the changeUiTo* methods and dissmissControlView write it, and
 * onClickUiToggle and onCLickUiToggleToClear read it to pick the next state. A floating action
 * button follows the controls only when currentUrl is a String starting with "http". onTouch turns
 * fullscreen drags on the surface into seeking, volume or brightness changes unless lock is set.
 * Completion finishes the hosting Activity.
 */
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

import cn.jzvd.JZUserAction
import cn.jzvd.JZUserActionStd
import cn.jzvd.JZUtils
import cn.jzvd.JzvdStd
import cn.jzvd.JZMediaManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dradarex.Logger2
import com.dradarex.R
import com.dradarex.ViewAnimator

class VideoPlayer : JzvdStd {

    /**
     * Every callback goes through a safe call, so leaving this null just drops the events.
     */
    internal var videoPlayerListener: VideoPlayerListener? = null
    /**
     * While true, onTouch returns false at once, so no gesture, tap toggle or dismiss-timer
     * handling happens.
     */
    internal var lock = false
    /**
     * Only blocks the volume change during a drag; mChangeVolume can still be set and
     * ON_TOUCH_SCREEN_SEEK_VOLUME still fires on release.
     */
    internal var mute = false

    private var started = false
    /**
     * Starts INVISIBLE, so the first tap in state 3 or 5 takes the show branch. It records intent
     * only and is never read back from a view.
     */
    private var bottomVisibility = View.INVISIBLE

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    /**
     * The safe cast yields null for a non-String currentUrl, so the == true test fails and the fab
     * is left alone; hideFabIfHttp and setAllControlsVisiblity use the same test.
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
     * The started flag is never cleared here, so super.onPrepared runs at most once per instance.
     */
    override fun onPrepared() {
        if (!started) {
            started = true
            super.onPrepared()
        }
    }

    /**
     * super updates its own views first; a percent of 0 is not forwarded to the listener.
     */
    override fun onProgress(percent: Int, current: Long, total: Long) {
        super.onProgress(percent, current,total)
        if (percent != 0) {
            videoPlayerListener?.onProgressUpdate(percent, current, total)
        }
    }

    /**
     * super runs first, then jz_dialog_progress is inflated only while mProgressDialog is null, so
     * later calls reuse the same dialog and only refill its views.
     */
    override fun showProgressDialog(deltaX: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)

        if (mProgressDialog == null) {
            val localView =
                LayoutInflater.from(context).inflate(R.layout.jz_dialog_progress, null)

            mDialogProgressBar = localView.findViewById(R.id.duration_progressbar)
            mDialogSeekTime = localView.findViewById(R.id.tv_current)
            mDialogTotalTime = localView.findViewById(R.id.tv_duration)
            mDialogIcon = localView.findViewById(R.id.duration_image_tip)

            mProgressDialog = createDialogWithView(localView)
        }

        // This is called on every move event of a seek drag, so show is only called when the
        // dialog is not already up.
        if (!mProgressDialog.isShowing) {
            mProgressDialog.show()
        }

        mDialogSeekTime.text = seekTime
        mDialogTotalTime.text = " / $totalTime"

        // Multiplying before dividing keeps integer precision: 30000 of 120000 gives 3000000 /
        // 120000 = 25. A non-positive position or duration gives 0.
        mDialogProgressBar.progress =
            if (totalTimeDuration > 0 && seekTimePosition > 0)
                (seekTimePosition * 100 / totalTimeDuration).toInt()
            else 0

        // The listener gets percent 0 from here only when position or duration is not positive; in
        // other cases no update is sent from this method.
        if (seekTimePosition <= 0 || totalTimeDuration <= 0) {
            videoPlayerListener?.onProgressUpdate(0, seekTimePosition, totalTimeDuration)
        }

        // A deltaX of exactly 0 takes the backward icon.
        if (deltaX > 0) {
            mDialogIcon.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            mDialogIcon.setBackgroundResource(R.drawable.jz_backward_icon)
        }

        // Clears the controls while seeking, but only if bottomVisibility is VISIBLE, as
        // onCLickUiToggleToClear requires.
        onCLickUiToggleToClear()
    }

    /**
     * Nothing happens unless the bottom controls are marked visible. Then currentState picks which
     * method runs.
     */
    override fun onCLickUiToggleToClear() {
        // Any other state, including 0, matches no branch and leaves the UI unchanged.
        when (currentState) {
            1 ->
                if (bottomVisibility == View.VISIBLE) changeUiToPreparing()
            3 ->
                if (bottomVisibility == View.VISIBLE) changeUiToPlayingClear()
            5 ->
                if (bottomVisibility == View.VISIBLE) changeUiToPauseClear()
            6 ->
                if (bottomVisibility == View.VISIBLE) changeUiToComplete()
        }
    }

    /**
     * Both screen branches hide all seven controls; for other currentScreen values only the flag
     * is cleared. No listener callback is made.
     */
    override fun changeUiToPauseClear() {
        bottomVisibility = View.INVISIBLE
        when (currentScreen) {
            0, 1 ->
                setAllControlsVisiblity(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
            2 ->
                setAllControlsVisiblity(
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

    /**
     * Only clears the flag for screens 0–2; no view changes and the listener is not called.
     */
    override fun changeUiToComplete() {
        when (currentScreen) {
            0, 1 ->
                bottomVisibility = View.INVISIBLE
            2 ->
                bottomVisibility = View.INVISIBLE
        }
    }

    /**
     * Hides every control for screens 0–2, then calls onError for any screen. bottomVisibility is
     * left as it was.
     */
    override fun changeUiToError() {
        when (currentScreen) {
            0, 1 ->
                setAllControlsVisiblity(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
            2 ->
                setAllControlsVisiblity(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
        }

        videoPlayerListener?.onError()
    }

    /**
     * setAllControlsVisiblity is not called here, so other controls keep their previous
     * visibility; only the flag, bottomProgressBar and the fab change before onPauseShow.
     */
    override fun changeUiToPauseShow() {
        when (currentScreen) {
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

        videoPlayerListener?.onPauseShow()
    }

    /**
     * The sixth argument is the only VISIBLE one, and setAllControlsVisiblity copies it to the
     * fab, so for an http url the fab stays visible while the rest clears.
     */
    override fun changeUiToPlayingClear() {
        when (currentScreen) {
            0, 1 -> {
                bottomVisibility = View.INVISIBLE
                setAllControlsVisiblity(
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
                setAllControlsVisiblity(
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

        videoPlayerListener?.onPlayingClear()
    }

    /**
     * The fourth and fifth controls are shown and the sixth is hidden, so the fab hides for an
     * http url; updateStartImage then refreshes the start button for the current state.
     */
    override fun changeUiToPreparing() {
        when (currentScreen) {
            0, 1 -> {
                bottomVisibility = View.INVISIBLE
                setAllControlsVisiblity(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
            2 -> {
                bottomVisibility = View.INVISIBLE
                setAllControlsVisiblity(
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
        }

        videoPlayerListener?.onPreparing()
    }

    /**
     * Same steps as changeUiToPauseShow, but the listener gets onPlayingShow.
     */
    override fun changeUiToPlayingShow() {
        when (currentScreen) {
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

        videoPlayerListener?.onPlayingShow()
    }

    /**
     * In states 0, 5, 6 and 7 the method returns with no change, so the controls stay as they are.
     */
    override fun dissmissControlView() {
        when (currentState) {
            0, 7, 5, 6 -> {
                return
            }
        }

        // The block runs on a later UI loop pass, so currentScreen and clarityPopWindow are read
        // at that time.
        post {
            bottomContainer.visibility = View.INVISIBLE
            bottomVisibility = View.INVISIBLE
            topContainer.visibility = View.INVISIBLE
            startButton.visibility = View.INVISIBLE
            if (clarityPopWindow != null) clarityPopWindow.dismiss()

            // The bottom progress bar and fab hiding are skipped on the tiny screen.
            if (currentScreen != SCREEN_WINDOW_TINY) {
                bottomProgressBar.visibility = VISIBLE
                hideFabIfHttp()
            }

            // Called for every screen, after the hiding above.
            videoPlayerListener?.onControlsDismissed()
        }
    }

    /**
     * Every call through this override also drives the fab: for an http currentUrl the fab gets
     * state6, the same value super receives as its sixth argument.
     */
    override fun setAllControlsVisiblity(
        state1: Int,
        state2: Int,
        state3: Int,
        state4: Int,
        state5: Int,
        state6: Int,
        state7: Int
    ) {
        super.setAllControlsVisiblity(
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
            state7
        )
        if ((currentUrl as? String)?.startsWith("http") == true) {
            val fab =
                findViewById<FloatingActionButton>(R.id.fab)
            fab.visibility = state6
        }
    }

    /**
     * State 1 always re-runs changeUiToPreparing, states 3 and 5 flip between show and clear, and
     * any other state only gets the refresh below.
     */
    override fun onClickUiToggle() {

        // setSystemTimeAndBattery and the clarity text run only when the bottom controls are not marked visible.
        if (bottomVisibility != View.VISIBLE) {
            setSystemTimeAndBattery()
            // The clarity label is refreshed from jzDataSource.getCurrentKey().
            clarity.text = jzDataSource.getCurrentKey().toString()
        }

        when (currentState) {
            1 -> {
                changeUiToPreparing()
                // changeUiToPreparing sets bottomVisibility to INVISIBLE when currentScreen is 0–2. In those states
                // this check passes and setSystemTimeAndBattery runs again.
                if (bottomVisibility != View.VISIBLE) {
                    setSystemTimeAndBattery()
                }
            }
            3 -> {
                // In state 3, a tap toggles between changeUiToPlayingClear and changeUiToPlayingShow depending on bottom
                // visibility. State 5 does the same with changeUiToPauseClear and changeUiToPauseShow.
                if (bottomVisibility == View.VISIBLE) {
                    changeUiToPlayingClear()
                } else {
                    changeUiToPlayingShow()
                }
            }
            5 -> {
                if (bottomVisibility == View.VISIBLE) {
                    changeUiToPauseClear()
                } else {
                    changeUiToPauseShow()
                }
            }
        }
    }

    /**
     * The fab found by findViewById in this class has to be part of the layout returned here.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_player_stand
    }

    /**
     * super runs first; the cast throws ClassCastException if the view was built with a context
     * that is not an Activity.
     */
    override fun onCompletion() {
        super.onCompletion()
        (context as Activity).finish()
    }

    /**
     * super is not called. Only user drags update the time text: progress 25 with a duration of
     * 120000 gives 30000 ms, formatted by stringForTime and sent to onSeekTimeChanged.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val duration = duration
            val time = (progress * duration / 100)
            val seekTime = JZUtils.stringForTime(time)
            currentTimeTextView.text = seekTime
            videoPlayerListener?.onSeekTimeChanged(seekTime)
        }
    }

    /**
     * Always returns false, so the event is never marked consumed. Two passes run in order: the
     * first handles taps and the dismiss timer, the second the drag gestures.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (lock) {
            return false
        }

        val id = v.id
        if (id == R.id.surface_container) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Each release on the surface restarts the auto-dismiss timer.
                    startDismissControlViewTimer()
                    if (mChangePosition) {
                        val duration = duration
                        // Dividing by 1 when duration is 0 avoids a division by zero. For example,
                        // mSeekTimePosition = 30000 and duration = 120000 gives 25.
                        val progress = mSeekTimePosition * 100 / (if (duration == 0L) 1L else duration)
                        bottomProgressBar.progress = progress.toInt()
                    }
                    // A release with no seek, volume or brightness gesture counts as a tap on
                    // blank space and toggles the controls.
                    if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                        onEvent(JZUserActionStd.ON_CLICK_BLANK)
                        onClickUiToggle()
                    }
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            when (event.action) {
                // Holding the seek bar cancels auto-dismiss; releasing starts it again.
                MotionEvent.ACTION_DOWN -> cancelDismissControlViewTimer()
                MotionEvent.ACTION_UP -> startDismissControlViewTimer()
            }
        }


        // The first pass's ACTION_UP runs before this pass's, so it still sees the mChangePosition
        // value left by the last move.
        val x = event.x
        val y = event.y
        if (id == R.id.surface_container) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger2.debug(
                        "JZVD",
                        "onTouch surfaceContainer actionDown [" + this.hashCode() + "] "
                    )
                    // Every down event resets all three gesture flags, so a gesture never carries
                    // over to the next touch.
                    mTouchingProgressBar = true
                    mDownX = x
                    mDownY = y
                    mChangeVolume = false
                    mChangePosition = false
                    mChangeBrightness = false
                }
                MotionEvent.ACTION_MOVE -> {
                    Logger2.debug(
                        "JZVD",
                        "onTouch surfaceContainer actionMove [" + this.hashCode() + "] "
                    )
                    var deltaX = x - mDownX
                    var deltaY = y - mDownY
                    val absDeltaX = Math.abs(deltaX)
                    val absDeltaY = Math.abs(deltaY)
                    // Gestures are only detected in fullscreen; elsewhere the flags stay false
                    // after the down event and moves change nothing.
                    if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            // Once a flag is set, the check on the line above stops detection for
                            // the rest of the drag, so one drag drives one gesture.
                            if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                                cancelProgressTimer()
                                // Horizontal movement wins: if both axes pass THRESHOLD, seeking
                                // is chosen.
                                if (absDeltaX >= THRESHOLD) {
                                    // Seeking is not started in the error state.
                                    if (currentState != CURRENT_STATE_ERROR) {
                                        mChangePosition = true
                                        // The start position is captured once, and every move
                                        // computes the target from it.
                                        mGestureDownPosition = currentPositionWhenPlaying
                                    }
                                } else {
                                    // The side is picked from the down-event x stored in mDownX.
                                    // A drag that starts left of half of mScreenWidth changes
                                    // brightness, and one that starts elsewhere changes volume.
                                    if (mDownX < mScreenWidth * 0.5f) {
                                        mChangeBrightness = true

                                        val lp =
                                            JZUtils.getWindow(context)
                                                .attributes
                                        val currentBrightness = lp.screenBrightness

                                        // A negative window brightness means the window follows
                                        // the system setting. In that case the 0–255 system value
                                        // is read instead. If that setting is missing, mGestureDownBrightness
                                        // keeps its previous value.
                                        if (currentBrightness < 0) {
                                            try {
                                                mGestureDownBrightness =
                                                    Settings.System.getInt(
                                                        context.contentResolver,
                                                        Settings.System.SCREEN_BRIGHTNESS
                                                    )
                                                    .toFloat()
                                                Logger2.debug("JZVD", "current system brightness: $mGestureDownBrightness")
                                            } catch (e: Settings.SettingNotFoundException) {
                                                e.printStackTrace()
                                            }

                                        } else {
                                            // Window brightness runs 0–1 and is scaled to the
                                            // 0–255 system range; 0.5 becomes 127.5.
                                            mGestureDownBrightness = currentBrightness * 255
                                            Logger2.debug("JZVD", "current activity brightness: $mGestureDownBrightness")
                                        }
                                    } else {
                                        // The music stream volume at the start is the base for
                                        // every later move.
                                        mChangeVolume = true
                                        mGestureDownVolume =
                                            mAudioManager
                                                .getStreamVolume(
                                                    AudioManager.STREAM_MUSIC
                                                )
                                    }
                                }
                            }
                        }
                    }
                    if (mChangePosition) {
                        val totalTimeDuration = duration
                        // A drag across the full mScreenWidth width shifts the position by 60 seconds.
                        // With mScreenWidth = 1080 and deltaX = 540 from mGestureDownPosition = 10000, the target is
                        // 40000 ms. It is then clamped to the range 0 to duration.
                        mSeekTimePosition = (mGestureDownPosition + deltaX * 60 * 1000 / mScreenWidth).toLong()
                        if (mSeekTimePosition > totalTimeDuration) {
                            mSeekTimePosition = totalTimeDuration
                        }
                        if (mSeekTimePosition < 0) {
                            mSeekTimePosition = 0
                        }
                        // deltaX is passed so the dialog picks the forward or backward icon.
                        showProgressDialog(
                            deltaX,
                            JZUtils.stringForTime(
                                mSeekTimePosition
                            ),
                            mSeekTimePosition,
                            JZUtils.stringForTime(
                                totalTimeDuration
                            ),
                            totalTimeDuration
                        )
                    }
                    // deltaY is negated so an upward drag is positive. With max 15 and
                    // mScreenHeight 1920, a 640 upward drag gives 15 * 640 * 3 / 1920 = 15, so a
                    // third of the height covers the full range.
                    if (mChangeVolume && !mute) {
                        deltaY = -deltaY
                        val max = mAudioManager.getStreamMaxVolume(
                            AudioManager.STREAM_MUSIC
                        )
                        val deltaV =
                            (max * deltaY * 3 / mScreenHeight).toInt()
                        mAudioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            mGestureDownVolume + deltaV, 0
                        )

                        //dialog中显示百分比
                        val volumePercent =
                            (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight).toInt()
                        // Negating again passes the raw vertical movement to the dialog.
                        showVolumeDialog(-deltaY, volumePercent)
                    }
                    if (mChangeBrightness) {
                        deltaY = -deltaY
                        // This uses the same scale as volume, on 0–255. With mScreenHeight = 1920, a 640
                        // upward drag adds 255.
                        val deltaV = (255 * deltaY * 3 / mScreenHeight).toInt()
                        val params =
                            JZUtils.getWindow(context).attributes
                        // The result is clamped between 0.01 and 1, so brightness is never set to
                        // 0. Start 127.5 plus 255 gives 382.5 / 255 = 1.5, so 1f is used.
                        if ((mGestureDownBrightness + deltaV) / 255 >= 1) {//这和声音有区别，必须自己过滤一下负值
                            params.screenBrightness = 1f
                        } else if ((mGestureDownBrightness + deltaV) / 255 <= 0) {
                            params.screenBrightness = 0.01f
                        } else {
                            params.screenBrightness = (mGestureDownBrightness + deltaV) / 255
                        }
                        // Assigning the attributes back applies the new brightness to the window.
                        JZUtils.getWindow(context)
                            .attributes = params
                        //dialog中显示百分比
                        val brightnessPercent =
                            (mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight).toInt()
                        showBrightnessDialog(brightnessPercent)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    Logger2.debug(
                        "JZVD",
                        "onTouch surfaceContainer actionUp [" + this.hashCode() + "] "
                    )
                    // The second pass's release clears the touch flag and closes all three
                    // dialogs, whichever gesture was used.
                    mTouchingProgressBar = false
                    dismissProgressDialog()
                    dismissVolumeDialog()
                    dismissBrightnessDialog()

                    if (mChangePosition) {
                        onEvent(JZUserAction.ON_TOUCH_SCREEN_SEEK_POSITION)
                        // Seeks to the position already clamped during the moves.
                        JZMediaManager.seekTo(mSeekTimePosition)
                        val duration = duration
                        // mSeekTimePosition was already clamped to 0..duration during the move, so this
                        // stays within 0–100.
                        val progress = mSeekTimePosition * 100 / (if (duration == 0L) 1L else duration)
                        progressBar.progress = progress.toInt()
                    }
                    if (mChangeVolume) {
                        onEvent(JZUserAction.ON_TOUCH_SCREEN_SEEK_VOLUME)
                    }

                    // Restarts the progress timer that was cancelled when a gesture was detected.
                    startProgressTimer()
                }
            }
        }

        return false
    }

    /**
     * As with onProgress, a value of 0 is not forwarded to the listener.
     */
    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        if (bufferProgress != 0) {
            videoPlayerListener?.onBufferUpdate(bufferProgress)
        }
    }

    /**
     * The empty body means entering the normal state changes no controls and calls no listener.
     */
    override fun changeUiToNormal() {

    }

    /**
     * Implementations must supply all nine methods; this class calls them only through safe calls.
     */
    interface VideoPlayerListener {
        fun onBufferUpdate(percent: Int)
        /**
         * Receives nonzero percents from onProgress and a 0 percent from showProgressDialog.
         */
        fun onProgressUpdate(percent: Int, current: Long, duration: Long)
        /**
         * Called only for user drags on the seek bar.
         */
        fun onSeekTimeChanged(seekTime: String)
        fun onPlayingShow()
        fun onPreparing()
        fun onPlayingClear()
        fun onPauseShow()
        fun onError()
        fun onControlsDismissed()
    }
}
