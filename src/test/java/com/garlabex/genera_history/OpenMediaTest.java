/*
 * Opens downloaded media from the history list. openFromHistory adds a post to a local site,
 * pastes its link on a fresh home screen, waits for the history row, taps it and returns the
 * intent that was started. It keeps the row for later menu use. For an image, the viewer is built
 * from that intent and its share and save buttons are checked, with save reached through the row's
 * View picture item. For a video, PlayerActivity is started through Players, and its pause and
 * forward-ten-seconds controls are checked against JZMediaManager. The players and the site are
 * released after each test.
 */
package com.garlabex.genera_history;

import static com.garlabex.genera_history.ListScreens.app;
import static com.garlabex.genera_history.ListScreens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradarex.MediaItem;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.player.PlayerActivity;
import com.garlabex.player.Players;
import com.garlabex.player.VideoPlayer;
import com.garlabex.testing.Downloads;
import com.garlabex.testing.Site;
import com.garlabex.video.downloader.instagram.R;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A downloaded image or video opened from its history row. */
@RunWith(RobolectricTestRunner.class)
public class OpenMediaTest {
    private Site site;
    /**
     * Set inside the wait's lambda in openFromHistory, which is why it is a field. The image test
     * reuses it to open the row's menu.
     */
    private View row;

    @Before
    public void start() throws Exception {
        site = Site.start();
    }

    @After
    public void stop() {
        Players.release();
        site.stop();
    }

    /** Gives the app a post's link, lets its media download, taps its history row: the screen it starts. */
    private Intent openFromHistory(String kind, String file) throws Exception {
        String link = site.add(kind, "hana", file);
        String url = Site.media(kind, file);
        ActivityController<MainActivity> home = ListScreens.startHome();
        Downloads.connect();
        ListScreens.paste(home, link);
        ListScreens.tab(home.get(), "history");
        RecyclerView history = ListScreens.list(home.get(), "history");
        // Assigning row inside the condition keeps the found row without a second lookup once the
        // wait ends.
        assertTrue(Downloads.pumpUntil(() -> (row = row(history, i -> media(i, url))) != null, 20_000));
        // Half a second more lets the new row finish binding before it is tapped.
        Downloads.pumpFor(500);
        row.performClick();
        return started();
    }

    private static boolean media(Object item, String url) {
        return item instanceof MediaItem && url.equals(((MediaItem) item).getUrl());
    }

    private static Intent started() {
        Intent[] started = new Intent[1];
        // Pumps until an activity start is recorded, for up to 10 seconds. The one-element array
        // carries the intent out of the lambda.
        assertTrue(Downloads.pumpUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, 10_000));
        return started[0];
    }

    @Test
    public void imageIsShownSharedAndSaved() throws Exception {
        Intent open = openFromHistory("p", "h1.jpg");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        ImageView photo = viewer.findViewById(R.id.photo);
        assertTrue(Downloads.pumpUntil(() -> photo.getDrawable() != null, 5_000));
        viewer.findViewById(R.id.share).performClick();
        // Share starts a chooser. The SEND intent it wraps must stream a URI ending in the opened
        // file's name.
        Intent send = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .endsWith(new File(open.getStringExtra("com.garlabex.extra.path")).getName()));

        // the row's "View picture" offers the save button
        ListScreens.menu(row, "View picture");
        // The menu's intent carries save_dir. Save must put the copy under that folder with the
        // original file name and the site's bytes.
        open = started();
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        viewer.findViewById(R.id.save).performClick();
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        File copy = new File(broadcasts.get(broadcasts.size() - 1).getData().getPath());
        assertTrue(copy.getPath(), copy.getPath().endsWith("/" + open.getStringExtra("com.garlabex.extra.save_dir")
                + "/" + new File(open.getStringExtra("com.garlabex.extra.path")).getName()));
        assertArrayEquals(Site.bytes("h1.jpg"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void videoPlaysPausesAndSeeks() throws Exception {
        Intent open = openFromHistory("reel", "h2.mp4");
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        // the tap lets other apps read the file, not write it
        assertFalse(Files.getPosixFilePermissions(new File(open.getStringExtra("com.garlabex.extra.path")).toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
        PlayerActivity activity = Players.play(open).get();
        // The player is handed a file: URI for the downloaded video.
        assertTrue(open.<Uri>getParcelableExtra("com.garlabex.extra.uri").toString().startsWith("file:"));
        VideoPlayer player = activity.findViewById(R.id.video_player);
        assertTrue(JZMediaManager.isPlaying());

        activity.findViewById(R.id.player_video_play).performClick();
        assertEquals(Jzvd.CURRENT_STATE_PAUSE, player.currentState);
        assertFalse(JZMediaManager.isPlaying());
        // The position is read while paused, so forward must move it by exactly 10,000 ms. waitFor
        // gives the player time to seek before the assert.
        long before = JZMediaManager.getCurrentPosition();
        activity.findViewById(R.id.player_forward10).performClick();
        Players.waitFor(() -> JZMediaManager.getCurrentPosition() == before + 10_000);
        assertEquals(before + 10_000, JZMediaManager.getCurrentPosition());
    }
}
