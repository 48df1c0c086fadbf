package com.garlabex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import androidx.appcompat.app.AlertDialog;

import com.dradarex.AppSettings;
import com.dradarex.InterstitialAdManager;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.video.downloader.instagram.R;
import com.github.clans.fab.FloatingActionMenu;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @After
    public void tearDown() {
        Jzvd.releaseAllVideos();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer.resetStaticState();
    }

    /** Idles the main looper, with Robolectric's clock moving, until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, then a downloaded video's player as the history row launches it; waits until it plays. */
    static PlayerActivity openDownloadedVideo() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60_000, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Application app = ApplicationProvider.getApplicationContext();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        Intent intent = new Intent(app, PlayerActivity.class);
        intent.putExtra("com.garlabex.extra.uri", Uri.fromFile(video));
        intent.putExtra("com.garlabex.extra.title", "clip");
        intent.putExtra("com.garlabex.extra.path", video.getPath());
        intent.putExtra("com.garlabex.extra.position", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InterstitialAdManager.INSTANCE.showAdOrLaunch(AppSettings.getUserAgentName(), intent);
        shadowOf(Looper.getMainLooper()).idle(); // an interstitial, when one is loaded, launches on close
        Intent started = shadowOf(app).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        VideoPlayer jz = player.findViewById(R.id.video_player);
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, jz.currentState);
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor(() -> jz.currentState == Jzvd.CURRENT_STATE_PLAYING);
        return player;
    }

    @Test
    public void downloadedVideoPlaysPausesAndSeeks() throws Exception {
        PlayerActivity activity = openDownloadedVideo();
        VideoPlayer jz = activity.findViewById(R.id.video_player);
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, jz.currentState);
        assertTrue(JZMediaManager.isPlaying());
        activity.findViewById(R.id.player_video_play).performClick();
        assertEquals(Jzvd.CURRENT_STATE_PAUSE, jz.currentState);
        assertFalse(JZMediaManager.isPlaying());
        long before = JZMediaManager.getCurrentPosition();
        activity.findViewById(R.id.player_forward10).performClick();
        waitFor(() -> JZMediaManager.getCurrentPosition() >= before + 10_000);
        assertEquals(before + 10_000, JZMediaManager.getCurrentPosition());
    }

    @Test
    public void pauseAdMuteAndLockChangeThePlayer() throws Exception {
        PlayerActivity activity = openDownloadedVideo();
        VideoView view = activity.findViewById(R.id.mvp_video_view);
        VideoPlayer jz = activity.findViewById(R.id.video_player);
        ViewGroup adContainer = activity.findViewById(R.id.player_pause_container);
        View play = activity.findViewById(R.id.player_video_play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, jz.currentState);
        play.performClick();
        assertTrue(view.getPauseAdShown());
        assertEquals(1, adContainer.getChildCount());
        activity.onBackPressed();
        assertFalse(view.getPauseAdShown());
        assertFalse(activity.isFinishing());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.findViewById(R.id.iv_mute).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(activity.getSharedPreferences("com.garlabex.sp_mvp_video", 0).getBoolean("com.garlabex.sp.key.mute", false));

        activity.findViewById(R.id.player_video_lock).performClick();
        assertTrue(view.getLock());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_player_controlbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_locked).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static PlayerActivity open(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ((FloatingActionMenu) activity.findViewById(R.id.menu)).open(false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void extrasPickTheButtonsAndDeleteHandsThePositionBack() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        assertTrue(video.createNewFile());
        Intent row = new Intent(app, PlayerActivity.class)
                .putExtra("com.garlabex.extra.uri", Uri.fromFile(video))
                .putExtra("com.garlabex.extra.path", video.getPath())
                .putExtra("com.garlabex.extra.position", 3);
        assertEquals(View.GONE, open(row).findViewById(R.id.menu).getVisibility());

        Intent web = new Intent(row).putExtra("com.garlabex.extra.from", "whatsapp")
                .putExtra("com.garlabex.extra.uri", Uri.parse("https://www.instagram.com/v/clip.mp4"));
        Intent bare = new Intent(web).putExtra("com.garlabex.extra.position", -1);
        bare.removeExtra("com.garlabex.extra.path");
        assertEquals(View.GONE, open(bare).findViewById(R.id.menu).getVisibility());
        PlayerActivity activity = open(new Intent(web).putExtra("com.garlabex.extra.position", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.del).getVisibility());

        activity = open(new Intent(row).putExtra("com.garlabex.extra.from", "whatsapp"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
        activity.findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("com.garlabex.extra.position", -1));
    }
}
