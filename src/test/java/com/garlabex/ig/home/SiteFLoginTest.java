package com.garlabex.ig.home;

import static com.garlabex.genera_parser.Parses.await;
import static com.garlabex.genera_parser.Parses.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradarex.DownloadTask;
import com.dradarex.MediaItem;
import com.garlabex.genera_history.ListScreens;
import com.garlabex.testing.Downloads;
import com.garlabex.testing.Site;
import com.garlabex.video.downloader.instagram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/**
 * J12 on site F: the post opens in the browser tab; logged in there, retry on its row parses and downloads it.
 * A class of its own (a JVM of its own, see the pom): after LoginTest's method, a count the app posted from its
 * IO thread as Robolectric cleared the main looper was seen to leave EventBus's main poster waiting for good, so
 * this method's ParseFailedEvent never came.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteFLoginTest {
    private Site site;

    @Before
    public void startSite() throws Exception {
        site = Site.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    @Test
    public void postNeedsLoginInBrowser() throws Exception {
        String post = site.add("fb-post", "gina", true, "g1.mp4");
        String video = Site.media("fb-post", "g1.mp4");
        MainActivity main = startHome();
        Downloads.connect();
        ((EditText) main.findViewById(R.id.parse_url_et)).setText(post);
        main.findViewById(R.id.download_url).performClick();
        ListScreens.tab(main, "download");
        RecyclerView list = ListScreens.list(main, "download");
        Predicate<Object> job = i -> i instanceof DownloadTask && post.equals(((DownloadTask) i).getSourceUrl());
        // the parser saves the row's status before it posts the event that opens the browser tab
        await(() -> ListScreens.row(list, job) != null && "parse error".equals(ListScreens.text(ListScreens.row(list, job), R.id.status))
                && main.findViewById(R.id.main_omnibox_input) != null);
        assertEquals(post, ((EditText) main.findViewById(R.id.main_omnibox_input)).getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("need_login"));

        CookieManager.getInstance().setCookie("https://www.facebook.com/", "c_user=4242; Domain=.facebook.com");
        ListScreens.tab(main, "download");
        ListScreens.row(list, job).findViewById(R.id.retry).performClick();
        ListScreens.tab(main, "history");
        RecyclerView history = ListScreens.list(main, "history");
        assertTrue(Downloads.pumpUntil(() -> ListScreens.row(history,
                i -> i instanceof MediaItem && video.equals(((MediaItem) i).getUrl())) != null, 20_000));
    }
}
