/*
 * Adapts Android's MediaPlayer to the JZ player's media interface so the Jzvd views can drive
 * playback through it. prepare builds a new MediaPlayer with this object registered for all seven
 * callbacks, then sets the source by reflection and prepares asynchronously; onPrepared then
 * begins playback. The volatile flags dataSourceSet, prepared, started and paused are shared
 * between control calls and player callbacks, and they decide whether start resumes, begins
 * playback or loads the source. Player events are posted to the manager's main-thread handler as
 * small Runnables that call the current Jzvd.
 */
package com.garlabex.player

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.JZMediaManager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdMgr
import com.dradarex.Logger2
import java.util.Locale

class AndroidMediaPlayer : JZMediaInterface(),
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until the first prepare; each prepare replaces it with a new player.
     */
    private var mediaPlayer: MediaPlayer? = null

    // Ensures the data source is only set once per player
    @Volatile private var dataSourceSet = false
    /**
     * Set only by onPrepared and cleared by prepare.
     */
    @Volatile private var prepared = false
    /**
     * Set when playback begins; startVideo then resumes with a plain start.
     */
    @Volatile private var started = false
    /**
     * Set by pause and cleared by start; while true, neither the source is set nor playback begun,
     * so a later start must do both.
     */
    @Volatile private var paused = false

    /**
     * Sets the source at most once per player and starts asynchronous preparation, after which
     * onPrepared continues. It does nothing while paused, with no player, or once the source is
     * set; because the flag is raised before the call, a failed set is not retried until the next
     * prepare.
     */
    private fun prepareDataSource() {
        if (paused) return
        mediaPlayer?.let { mp ->
            if (dataSourceSet) return
            try {
                Logger2.info("setDataSourceIfCan")
                dataSourceSet = true
                // Calls setDataSource(String, Map) through reflection so the current url is passed
                // together with the header map.
                val method = MediaPlayer::class.java.getDeclaredMethod("setDataSource", String::class.java, Map::class.java)
                method.invoke(mp, jzDataSource.getCurrentUrl().toString(), jzDataSource.headerMap)
                mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                // Reflection wraps what setDataSource throws in an InvocationTargetException.
                Logger2.error("setDataSourceIfCan", e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Marks the player started and starts it, unless paused.
     */
    private fun beginPlayback(player: MediaPlayer) {
        if (paused) return
        started = true
        player.start()
        // A url ending in mp3 or wav, in any case (for example "track.MP3" lowercases to
        // "track.mp3"), gets onPrepared posted directly; otherwise the Jzvd's onPrepared comes
        // from InfoRunnable on the rendering-start info.
        if (jzDataSource.getCurrentUrl().toString().lowercase(Locale.getDefault()).endsWith("mp3")
            || jzDataSource.getCurrentUrl().toString().lowercase(Locale.getDefault()).endsWith("wav")
        ) {
            JZMediaManager.instance().mainThreadHandler.post(MediaStartRunnable())
        }
    }

    /**
     * start clears paused before calling this, so the three cases work out as: already started
     * resumes, prepared but not started begins playback, and neither loads the source.
     * prepareDataSource runs in every case but returns at once once the source is set.
     */
    private fun startVideo(player: MediaPlayer) {
        Logger2.info("startPlayVideo")
        when {
            started -> player.start()
            prepared -> beginPlayback(player)
        }
        prepareDataSource()
    }


    override fun getCurrentPosition(): Long {
        return if (mediaPlayer != null) mediaPlayer!!.currentPosition.toLong() else 0
    }

    /**
     * Any exception from reading the duration yields 0, the same value as having no player.
     */
    override fun getDuration(): Long {
        return if (mediaPlayer != null)
            try {
                mediaPlayer!!.duration.toLong()
            } catch (e: Exception) {
                0
            }
        else 0
    }

    override fun pause() {
        Logger2.info("pause")
        if (mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
        // Set even with no player, so an onPrepared arriving later leaves playback stopped until
        // start.
        paused = true
    }

    override fun prepare() {
        // Each prepare makes a new player, which has no source yet and is neither prepared nor started.
        dataSourceSet = false
        prepared = false
        started = false
        try {
            mediaPlayer =
                MediaPlayer().also { p ->
                    p.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    p.isLooping = jzDataSource.looping
                    p.setOnPreparedListener(this@AndroidMediaPlayer)
                    p.setOnCompletionListener(this@AndroidMediaPlayer)
                    p.setOnBufferingUpdateListener(this@AndroidMediaPlayer)
                    p.setScreenOnWhilePlaying(true)
                    p.setOnSeekCompleteListener(this@AndroidMediaPlayer)
                    p.setOnErrorListener(this@AndroidMediaPlayer)
                    p.setOnInfoListener(this@AndroidMediaPlayer)
                    p.setOnVideoSizeChangedListener(this@AndroidMediaPlayer)
                }
            // Returns at once if paused, leaving the source to be set by the next start.
            prepareDataSource()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error("prepare",e)
        }
    }

    override fun seekTo(time: Long) {
        try {
            // From API 26 this seeks to the closest frame; below it, toInt keeps only the low 32
            // bits of the millisecond time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mediaPlayer?.seekTo(time, MediaPlayer.SEEK_CLOSEST)
        else
            mediaPlayer?.seekTo(time.toInt())
        }catch (e:IllegalStateException){
            e.printStackTrace()
        }


    }

    override fun release() {
        mediaPlayer?.release()
    }

    override fun setSurface(surface: Surface?) {
        if (mediaPlayer != null) mediaPlayer!!.setSurface(surface)
    }

    override fun start() {
        Logger2.info("start")
        paused = false
        mediaPlayer?.let {
            startVideo(it)
        }
    }

    override fun isPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mediaPlayer?.setVolume(leftVolume, rightVolume)
    }

    override fun setSpeed(speed: Float) {
        // Reads the current params, changes only the speed and writes them back, so the other
        // settings are kept.
        mediaPlayer?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        // Each listener posts to the main-thread handler so the Jzvd is touched on the UI thread.
        JZMediaManager.instance().mainThreadHandler.post(BufferProgressRunnable(percent))
    }

    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        JZMediaManager.instance().mainThreadHandler.post(CompletionRunnable())
    }

    override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        JZMediaManager.instance().mainThreadHandler.post(ErrorRunnable(what, extra))
        // Returning true reports the error handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onInfo(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        JZMediaManager.instance().mainThreadHandler.post(InfoRunnable(what, extra))
        return false
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        Logger2.info("onPrepared")
        prepared = true
        // Playback only begins here if start has not been followed by pause.
        beginPlayback(mediaPlayer)
    }

    override fun onSeekComplete(mediaPlayer: MediaPlayer?) {
        JZMediaManager.instance().mainThreadHandler.post(SeekCompleteRunnable())
    }

    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer?, width: Int, height: Int) {
        // Width and height are stored on the manager before posting, so the Jzvd reads the new
        // size when the runnable runs.
        JZMediaManager.instance().currentVideoWidth = width
        JZMediaManager.instance().currentVideoHeight = height
        JZMediaManager.instance().mainThreadHandler.post(VideoSizeRunnable())
    }

    /**
     * Like the other runnables, this looks up the current Jzvd when it runs and drops the event if
     * there is none.
     */
    private class BufferProgressRunnable(private val percent: Int) : Runnable {
        override fun run() {
            JzvdMgr.getCurrentJzvd()?.setBufferProgress(percent)
        }
    }

    private class SeekCompleteRunnable : Runnable {
        override fun run() {
            JzvdMgr.getCurrentJzvd()?.onSeekComplete()
        }
    }

    private class ErrorRunnable(private val what: Int, private val extra: Int) : Runnable {
        override fun run() {
            JzvdMgr.getCurrentJzvd()?.onError(what, extra)
        }
    }

    private class InfoRunnable(private val what: Int, private val extra: Int) : Runnable {
        override fun run() {
            JzvdMgr.getCurrentJzvd()?.let{j->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // First frame rendered: only reported while preparing, playing or changing the url
                    if (j.currentState == Jzvd.CURRENT_STATE_PREPARING || j.currentState == Jzvd.CURRENT_STATE_PLAYING || j.currentState == Jzvd.CURRENT_STATE_PREPARING_CHANGING_URL) {
                        // This is the path to onPrepared for urls that do not end in mp3 or wav.
                        j.onPrepared()
                    }
                } else {
                    j.onInfo(what, extra)
                }
            }
        }
    }

    private class VideoSizeRunnable : Runnable {
        override fun run() {
            JzvdMgr.getCurrentJzvd()?.onVideoSizeChanged()
        }
    }

    private class MediaStartRunnable : Runnable {
        override fun run() {
            JzvdMgr.getCurrentJzvd()?.onPrepared()
        }
    }

    private class CompletionRunnable : Runnable {
        override fun run() {
            // Runs for every completion callback, but a looping player set in prepare keeps
            // playing from the start.
            JzvdMgr.getCurrentJzvd()?.onAutoCompletion()
        }
    }
}
