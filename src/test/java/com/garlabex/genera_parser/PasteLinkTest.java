package com.garlabex.genera_parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.dradarex.DownloadTask;
import com.dradarex.MediaItem;
import com.garlabex.genera_parser.room.MediaDatabase;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.testing.Site;
import com.garlabex.video.downloader.instagram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J2: links given in the home tab's box become parsing rows, then media rows. */
@RunWith(RobolectricTestRunner.class)
public class PasteLinkTest {
    private Site site;

    @Before
    public void startSite() throws Exception {
        site = Site.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Starts the app as the launcher does and returns the home screen (its first tab showing). */
    static MainActivity startHome() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Application app = ApplicationProvider.getApplicationContext();
        Intent home = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Pumps the main looper while the parses run, until no parsing row is pending or parsing. */
    static void awaitParses() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean busy = false;
            for (DownloadTask task : MediaDatabase.getInstance().getMediaDao().getAllTasks()) {
                busy |= task.getStatus() == 1 || task.getStatus() == 2;
            }
            if (!busy) return;
            Thread.sleep(20);
        }
    }

    static List<String> mediaUrls() {
        List<String> urls = new ArrayList<>();
        for (MediaItem media : MediaDatabase.getInstance().getParsingDao().getAllMedia()) urls.add(media.getUrl());
        return urls;
    }

    @Test
    public void linksInTheBoxBecomeMediaRows() throws Exception {
        String post = site.add("p", "alice", "a1.jpg", "a2.mp4");
        String story = site.add("story", "bob", "b1.mp4", "b2.jpg");
        String highlight = site.add("highlight", "carol", "c1.jpg");
        String video = site.add("fb-video", "dave", "d1.mp4");
        // a logged-in user's session, which the story and highlight answers ask for
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=4242; Domain=.instagram.com");
        MainActivity main = startHome();
        EditText box = main.findViewById(R.id.parse_url_et);

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", post));
        main.findViewById(R.id.paste_url).performClick();
        assertEquals(post, box.getText().toString());
        main.findViewById(R.id.download_url).performClick();
        for (String link : new String[]{story, highlight, video}) {
            box.setText(link);
            main.findViewById(R.id.download_url).performClick();
        }
        awaitParses();

        List<String> urls = mediaUrls();
        assertTrue(urls.toString(), urls.contains(Site.media("p", "a1.jpg")));
        assertTrue(urls.toString(), urls.contains(Site.media("p", "a2.mp4")));
        assertTrue(urls.toString(), urls.contains(Site.media("story", "b1.mp4")));
        assertTrue(urls.toString(), urls.contains(Site.media("highlight", "c1.jpg")));
        assertTrue(urls.toString(), urls.contains(Site.media("fb-video", "d1.mp4")));
        assertEquals(urls.toString(), 5, urls.size());
        // each parsed row is done with: removed from the table
        assertEquals(0, MediaDatabase.getInstance().getMediaDao().getAllTasks().size());
    }
}
