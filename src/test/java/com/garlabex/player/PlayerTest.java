/*
 * Drives PlayerActivity under Robolectric through Players, which fakes playback and hands over the
 * texture surface. The tests cover the pause ad, mute, the lock, taps that toggle paused controls,
 * retry after an error and a data source that fails. They also check which floating-menu buttons
 * each set of extras shows. downloadedVideo() creates a real file and the matching extras, and
 * open() builds the screen with its menu already open. JiaoZi's and the media shadow's state is
 * static, so tearDown releases it after every test.
 */
package com.garlabex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.garlabex.video.downloader.instagram.R;
import com.github.clans.fab.FloatingActionMenu;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player screen's rules: its controls, its pause ad, the buttons its extras offer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Without this release, a player and shadow state from one test would still be in place in the
     * next.
     */
    @After
    public void tearDown() {
        Players.release();
    }

    /** A downloaded video's file and the extras a history row passes for it. */
    static Intent downloadedVideo() throws Exception {
        // The file has to exist: the delete test later checks that it is gone.
        Application app = ApplicationProvider.getApplicationContext();
        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        assertTrue(video.createNewFile());
        // Position 3 is the value the delete flow must hand back in its result intent.
        return new Intent(app, PlayerActivity.class)
                .putExtra("com.garlabex.extra.uri", Uri.fromFile(video))
                .putExtra("com.garlabex.extra.title", "clip")
                .putExtra("com.garlabex.extra.path", video.getPath())
                .putExtra("com.garlabex.extra.position", 3);
    }

    @Test
    public void pauseAdMuteAndLockChangeThePlayer() throws Exception {
        // Players.play returns only once the player has reached the playing state.
        ActivityController<PlayerActivity> screen = Players.play(downloadedVideo());
        PlayerActivity activity = screen.get();
        VideoView view = activity.findViewById(R.id.mvp_video_view);
        VideoPlayer player = activity.findViewById(R.id.video_player);
        ViewGroup adContainer = activity.findViewById(R.id.player_pause_container);
        View play = activity.findViewById(R.id.player_video_play);
        // the first pause asks for the native ad, a later one shows it; back hides it first
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click resumes, so nothing has been added to the ad container yet.
        play.performClick();
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, player.currentState);
        assertEquals(0, adContainer.getChildCount());
        // The third click pauses again, and the ad fetched after the first pause is now added as
        // the container's single child.
        play.performClick();
        assertTrue(view.getPauseAdShown());
        assertEquals(1, adContainer.getChildCount());
        // While the ad is shown, back only hides it; the activity keeps running.
        activity.onBackPressed();
        assertFalse(view.getPauseAdShown());
        assertFalse(activity.isFinishing());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Muting silences the device's music stream and also stores the choice in the player's
        // preferences.
        activity.findViewById(R.id.iv_mute).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(activity.getSharedPreferences("com.garlabex.sp_mvp_video", 0).getBoolean("com.garlabex.sp.key.mute", false));

        // locked: the bars go, back needs a second press
        activity.findViewById(R.id.player_video_lock).performClick();
        assertTrue(view.getLock());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_player_controlbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_locked).getVisibility());
        // With the lock on, the first back press does not finish; the second one does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // the stored mute stays, the device's music stream is heard again once the player is gone
        screen.destroy();
        // Destroying the screen unmutes the music stream, while the stored mute flag stays.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /**
     * Sends a down and an up at the same point and time, which the player's touch handling takes
     * as a tap on the video.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Paused, a tap on the video hides the controls and the next one shows them again. */
    @Test
    public void tapsTogglePausedControls() throws Exception {
        PlayerActivity activity = Players.play(downloadedVideo()).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        // The video is already playing, so this click pauses it.
        activity.findViewById(R.id.player_video_play).performClick();
        assertEquals(Jzvd.CURRENT_STATE_PAUSE, player.currentState);
        tap(player.textureViewContainer);
        assertEquals(View.INVISIBLE, player.bottomProgressBar.getVisibility());
        tap(player.textureViewContainer);
        assertEquals(View.VISIBLE, player.bottomProgressBar.getVisibility());
    }

    /** After a playback error, retry prepares a new player through the same media interface: it plays. */
    @Test
    public void retryAfterAnErrorPlaysAgain() throws Exception {
        PlayerActivity activity = Players.play(downloadedVideo()).get();
        VideoPlayer player = activity.findViewById(R.id.video_player);
        // Reports a media error straight to the player; idling runs the UI work it posts.
        player.onError(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Jzvd.CURRENT_STATE_ERROR, player.currentState);
        activity.findViewById(R.id.retry_btn).performClick();
        // Robolectric never creates the surface, so after retry it is handed over by hand, as in
        // Players.play.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Moves Robolectric's clock in small steps until the manager reports playing, for at most
        // five seconds.
        Players.waitFor(JZMediaManager::isPlaying);
        assertTrue(JZMediaManager.isPlaying());
    }

    /** A source that can't be set, when a start after a pause prepares it, is logged: the start doesn't throw. */
    @Test
    public void sourceFailingOnStartIsLogged() {
        // The shadow throws this IOException whenever this source is set, so the prepare that
        // start triggers after a pause fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///missing.mp4"), new IOException("unreachable"));
        AndroidMediaPlayer media = new AndroidMediaPlayer();
        media.jzDataSource = new JZDataSource("file:///missing.mp4");
        media.pause();
        media.prepare();
        // The failure is caught, so start returns normally and nothing plays.
        media.start();
        assertFalse(media.isPlaying());
    }

    /**
     * Opens the floating menu without animation and idles, so its items' visibility is settled
     * before the caller reads it.
     */
    static PlayerActivity open(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ((FloatingActionMenu) activity.findViewById(R.id.menu)).open(false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void extrasPickTheButtonsAndDeleteHandsThePositionBack() throws Exception {
        Intent row = downloadedVideo();
        File video = new File(row.getStringExtra("com.garlabex.extra.path"));
        // A history row with no "from" extra gets no floating menu at all.
        assertEquals(View.GONE, open(row).findViewById(R.id.menu).getVisibility());

        Intent web = new Intent(row).putExtra("com.garlabex.extra.from", "whatsapp")
                .putExtra("com.garlabex.extra.uri", Uri.parse("https://www.instagram.com/v/clip.mp4"))
                .putExtra("com.garlabex.extra.position", -1);
        // Same as web but with no file path: both the menu and the share button stay hidden.
        Intent bare = new Intent(web);
        bare.removeExtra("com.garlabex.extra.path");
        PlayerActivity uriOnly = open(bare);
        assertEquals(View.GONE, uriOnly.findViewById(R.id.menu).getVisibility());
        assertEquals(View.GONE, uriOnly.findViewById(R.id.player_video_share).getVisibility());
        // With a remote uri only saving is offered; sharing and deleting need the local file.
        PlayerActivity activity = open(web);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.del).getVisibility());

        // The local file plus a "from" source offers sharing; delete first asks for confirmation.
        activity = open(new Intent(row).putExtra("com.garlabex.extra.from", "whatsapp"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
        activity.findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes the file, finishes with RESULT_OK and returns the row's position 3,
        // so the list can drop that row.
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("com.garlabex.extra.position", -1));
    }
}
