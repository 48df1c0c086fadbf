/*
 * Tests MediaUrlParser.INSTANCE inside the running app. One test maps sample links to the parser
 * class that getParser returns. Another shows that with the second argument false, one site's
 * video links are refused once a package with a given name is installed. The third enqueues two
 * links that fail to parse and waits for their rows, crash reports, Firestore records and EventBus
 * events.
 */
package com.dradarex;

import static com.garlabex.genera_parser.Parses.await;
import static com.garlabex.genera_parser.Parses.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.testing.Site;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The parsing rules: which parser a link gets, which links the clipboard takes, how a failed parse ends. */
@RunWith(RobolectricTestRunner.class)
public class MediaUrlParserTest {
    /**
     * The shared singleton, not a fresh instance for each test.
     */
    private final MediaUrlParser parsers = MediaUrlParser.INSTANCE;

    @Before
    public void startApp() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    @Test
    public void eachLinkKindGoesToItsParser() {
        // LinkedHashMap keeps insertion order, so the links are checked, and any failure shows up,
        // in the order they are listed.
        Map<String, Class<?>> kinds = new LinkedHashMap<>();
        kinds.put("https://www.instagram.com/p/Cx1/", InstagramPostTask.class);
        // The link sits inside other text, so the parser must pick the URL out of it. The check
        // after the loop confirms what it picked.
        kinds.put("Look:\nhttps://www.instagram.com/reel/Cx1/?igshid=a", InstagramPostTask.class);
        kinds.put("https://instagram.com/alice/tv/Cx1", InstagramPostTask.class);
        kinds.put("https://www.instagram.com/stories/bob/3100/", InstagramStoryTask.class);
        kinds.put("https://www.instagram.com/s/aGlnaGxpZ2h0OjE?story_media_id=1_2", HighlightStoryLoader.class);
        kinds.put("https://m.facebook.com/dave/posts/101", PageParser.class);
        kinds.put("https://www.facebook.com/groups/5/permalink/6/", PageParser.class);
        kinds.put("https://www.facebook.com/events/7/", PageParser.class);
        kinds.put("https://www.facebook.com/dave/videos/101/", VideoPageParser.class);
        kinds.put("https://www.facebook.com/watch/?v=101", VideoPageParser.class);
        kinds.put("https://fb.watch/abc/", VideoPageParser.class);
        kinds.put("https://m.facebook.com/story.php?story_fbid=1&id=2", FacebookVideoExtractor.class);
        for (Map.Entry<String, Class<?>> kind : kinds.entrySet()) {
            // The link is the assertion message, so a failure names it. isSupportedUrl and
            // getParser must agree on every listed link.
            assertTrue(kind.getKey(), parsers.isSupportedUrl(kind.getKey(), true));
            assertEquals(kind.getKey(), kind.getValue(), parsers.getParser(kind.getKey(), true).getClass());
        }
        // The parser's URL is the link cut out of the surrounding text, with the leading words and
        // line break dropped and the query kept.
        assertEquals("https://www.instagram.com/reel/Cx1/?igshid=a",
                parsers.getParser("Look:\nhttps://www.instagram.com/reel/Cx1/?igshid=a", true).getUrlWithoutScheme());
        // Rejected inputs are null, empty, a profile page, a page with no post path, another
        // site's link, and a link with no scheme. Each gets false and a null parser.
        for (String other : new String[]{null, "", "https://www.instagram.com/alice/", "https://www.facebook.com/dave",
                "https://www.youtube.com/watch?v=1", "instagram.com/p/Cx1/"}) {
            assertFalse(other, parsers.isSupportedUrl(other, true));
            assertNull(other, parsers.getParser(other, true));
        }
    }

    @Test
    public void theClipboardLeavesSiteFLinksToTheSiteFAppWhenItIsInstalled() {
        // With false as the second argument, the first site's video link is taken until a package
        // with that name is installed in the Robolectric package manager. After that it is refused
        // and gets no parser. The same link with true, and the second site's post link with false,
        // stay supported.
        String siteF = "https://www.facebook.com/dave/videos/101/", siteI = "https://www.instagram.com/p/Cx1/";
        assertTrue(parsers.isSupportedUrl(siteF, false));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.garlabex.video.downloader.facebook";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(other);
        assertFalse(parsers.isSupportedUrl(siteF, false));
        assertNull(parsers.getParser(siteF, false));
        assertTrue(parsers.isSupportedUrl(siteF, true));
        assertTrue(parsers.isSupportedUrl(siteI, false));
    }

    /**
     * Collects ParseFailedEvent posts from EventBus. A CopyOnWriteArrayList lets the test thread
     * read events added from whichever thread posts them.
     */
    public static final class Failures {
        final List<ParseFailedEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onParseFailed(ParseFailedEvent event) {
            events.add(event);
        }
    }

    /**
     * Fills a DownloadTask from the parser for the URL and hands both to enqueueEntity. The URL
     * must have a parser for true, or the getFolderName call throws NullPointerException.
     */
    private static DownloadTask enqueue(String url) {
        ResourceDownloader parser = MediaUrlParser.INSTANCE.getParser(url, true);
        DownloadTask row = new DownloadTask();
        row.setTimestamp(System.currentTimeMillis());
        row.setTitle(parser.getFolderName());
        Context context = ApplicationProvider.getApplicationContext();
        row.setProgress(ContextCompat.getColor(context, parser.getColorRes()));
        row.setSourceUrl(url);
        MediaUrlParser.INSTANCE.enqueueEntity(parser, row);
        return row;
    }

    /**
     * Scans rows() for the row whose source URL matches. It returns -1 when no row has it yet,
     * which never equals the awaited status 4.
     */
    private static int status(String url) {
        for (DownloadTask row : rows()) if (url.equals(row.getSourceUrl())) return row.getStatus();
        return -1;
    }

    /** Whether a Firestore report went to a collection whose name has this part. */
    private static boolean reported(String part) {
        // Scans every stored document path, so a match anywhere in a path counts, whether it is in
        // the collection or the document part.
        for (String path : FirebaseFirestore.getInstance().documents.keySet()) if (path.contains(part)) return true;
        return false;
    }

    @Test
    public void aFailedParseKeepsItsRowAsAnError() throws Exception {
        // Site serves the links made by site.add. stop runs in finally, so the server shuts down
        // even when an assertion fails.
        Site site = Site.start();
        try {
            Failures failures = new Failures();
            EventBus.getDefault().register(failures);
            String missing = "https://www.instagram.com/p/Gone1/";
            // The test expects this link's parse to fail with login required, as the event checks
            // at the end require.
            String locked = site.add("fb-post", "gina", true, "g1.mp4");
            // The missing post's Firestore report is found by an underscore followed by its
            // parser's folder name.
            String siteI = "_" + parsers.getParser(missing, true).getFolderName();
            enqueue(missing);
            enqueue(locked);
            // Polls until both rows reach status 4 and both Firestore reports exist. The
            // assertions after it check each condition on its own.
            await(() -> status(missing) == 4 && status(locked) == 4
                    && reported(siteI) && reported("_Facebook_MLE"));
            assertEquals(4, status(missing));
            assertEquals(4, status(locked));
            // Only the first row's status text is checked.
            assertEquals("parse error", rows().get(0).getStatusText());
            // A failed row stays in the parser's entities, keyed by its source URL.
            assertTrue(parsers.getEntitiesByKey().containsKey(missing));

            boolean siteIReported = false;
            // The missing post must have been reported as an InstagramParseException whose message
            // is its URL. Other recorded exceptions are ignored.
            for (Throwable thrown : FirebaseCrashlytics.getInstance().exceptions) {
                siteIReported |= thrown instanceof InstagramParseException && missing.equals(thrown.getMessage());
            }
            assertTrue(siteIReported);
            assertTrue(FirebaseFirestore.getInstance().documents.keySet().toString(), reported("_Facebook_MLE"));
            assertFalse(failures.events.isEmpty());
            // Every failure event must be for the locked link and require login, so the missing
            // post's failure posts no such event.
            for (ParseFailedEvent event : failures.events) {
                assertEquals(locked, event.getUrl());
                assertTrue(event.isLoginRequired());
            }
        } finally {
            site.stop();
        }
    }
}
