/*
 * Covers links whose content the site gives only to a logged-in user, each test against a fresh
 * Site. In the first test, the parse asks for login and the login web view is driven by hand
 * through navigate. Setting the session cookie before moving to the site's home page lets the
 * story parse again and closes the login screen. In the second test, the browser tab opens with
 * the link and its row shows a parse error. After a cookie is set, retry on that row must lead to
 * a media row in the history list.
 */
package com.garlabex.ig.home;

import static com.garlabex.genera_parser.Parses.await;
import static com.garlabex.genera_parser.Parses.mediaUrls;
import static com.garlabex.genera_parser.Parses.rows;
import static com.garlabex.genera_parser.Parses.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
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

import java.util.Collections;
import java.util.function.Predicate;

/** A post the site shows only after login asks for it, and is parsed again once the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Site site;

    @Before
    public void startSite() throws Exception {
        site = Site.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Runs a client callback from the main looper, as the web view does. */
    private static void navigate(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Posting to the main looper and then idling runs shouldOverrideUrlLoading on the main
        // thread, as a real web view calls it, and finishes it before navigate returns. Its return
        // value is not used.
        new Handler(Looper.getMainLooper()).post(() -> client.shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storyNeedsLoginThenParsesAgain() throws Exception {
        String story = site.add("story", "alice", "a1.jpg");
        MainActivity main = startHome();
        FragmentManager fm = main.getSupportFragmentManager();
        ((EditText) main.findViewById(R.id.parse_url_et)).setText(story);
        main.findViewById(R.id.download_url).performClick();

        // await is needed because the need-login fragment appears only after the parse, which runs
        // on its own thread, has answered.
        await(() -> fm.findFragmentByTag("need_login") != null);
        fm.findFragmentByTag("need_login").requireView().findViewById(R.id.go_to_website).performClick();
        await(() -> fm.findFragmentByTag("login") != null);
        WebView web = fm.findFragmentByTag("login").requireView().findViewById(R.id.webview);
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(web).getLastLoadedUrl());
        // Moving within the login page before any session cookie is set must leave the login
        // screen open and add no media.
        navigate(web, "https://www.instagram.com/accounts/login/?next=%2F");
        assertNotNull(fm.findFragmentByTag("login"));
        assertEquals(Collections.emptyList(), mediaUrls());

        // The site logs the user in (its session cookie) and sends them to its home page.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=4242; Domain=.instagram.com");
        navigate(web, "https://www.instagram.com/");
        // The empty parsing table marks the second parse as finished. The media row and the closed
        // login screen are checked after it.
        await(() -> rows().isEmpty());
        assertEquals(Collections.singletonList(Site.media("story", "a1.jpg")), mediaUrls());
        assertNull(fm.findFragmentByTag("login"));
    }

    /** Site F: the post opens in the browser tab; logged in there, retry on its row parses and downloads it. */
    @Test
    public void siteFPostNeedsLoginInBrowser() throws Exception {
        String post = site.add("fb-post", "gina", true, "g1.mp4");
        String video = Site.media("fb-post", "g1.mp4");
        MainActivity main = startHome();
        Downloads.connect();
        ((EditText) main.findViewById(R.id.parse_url_et)).setText(post);
        main.findViewById(R.id.download_url).performClick();
        ListScreens.tab(main, "download");
        RecyclerView list = ListScreens.list(main, "download");
        // Matches this post's row in the download list by its source URL.
        Predicate<Object> job = i -> i instanceof DownloadTask && post.equals(((DownloadTask) i).getSourceUrl());
        // the parser saves the row's status before it posts the event that opens the browser tab
        await(() -> ListScreens.row(list, job) != null && "parse error".equals(ListScreens.text(ListScreens.row(list, job), R.id.status))
                && main.findViewById(R.id.main_omnibox_input) != null);
        // The browser tab holds the submitted link, and no need-login dialog is shown on this
        // route.
        assertEquals(post, ((EditText) main.findViewById(R.id.main_omnibox_input)).getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("need_login"));

        // Set before retry, so the second parse runs with the user cookie on the site's domain.
        CookieManager.getInstance().setCookie("https://www.facebook.com/", "c_user=4242; Domain=.facebook.com");
        ListScreens.tab(main, "download");
        ListScreens.row(list, job).findViewById(R.id.retry).performClick();
        ListScreens.tab(main, "history");
        RecyclerView history = ListScreens.list(main, "history");
        // pumpUntil waits up to 20 000 ms for the history list to show the media row with the
        // video's URL. The assert fails if that row never appears.
        assertTrue(Downloads.pumpUntil(() -> ListScreens.row(history,
                i -> i instanceof MediaItem && video.equals(((MediaItem) i).getUrl())) != null, 20_000));
    }
}
