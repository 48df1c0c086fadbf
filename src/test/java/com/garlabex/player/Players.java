package com.garlabex.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;

import com.garlabex.video.downloader.instagram.R;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The player under Robolectric: its MediaPlayer shadow plays any source for a minute and reports the first frame
 * (the player counts as prepared only then); the texture view's surface, which Robolectric never makes, is handed
 * over as the framework would.
 */
public final class Players {
    private Players() {
    }

    /** Opens the player screen with the intent and waits until it plays. */
    public static ActivityController<PlayerActivity> play(Intent intent) throws InterruptedException {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60_000, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        VideoPlayer player = controller.get().findViewById(R.id.video_player);
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, player.currentState);
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitFor(() -> player.currentState == Jzvd.CURRENT_STATE_PLAYING);
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, player.currentState);
        return controller;
    }

    /** Idles the main looper, with Robolectric's clock moving, until cond holds (5 s at most). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After each test: JiaoZi's and the shadow's state is static. */
    public static void release() {
        Jzvd.releaseAllVideos();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer.resetStaticState();
    }
}
