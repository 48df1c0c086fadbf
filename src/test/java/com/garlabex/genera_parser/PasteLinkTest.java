/*
 * Drives the home tab's link box against a local test site. Links are pasted from the clipboard or
 * typed in, then submitted with the download button, and the test waits until they have become
 * media rows and the parsing table is empty. A second test checks that a blank box and an
 * unsupported link only bring up a message or a dialog and add no parsing row.
 */
package com.garlabex.genera_parser;

import static com.garlabex.genera_parser.Parses.await;
import static com.garlabex.genera_parser.Parses.homeOpenings;
import static com.garlabex.genera_parser.Parses.mediaUrls;
import static com.garlabex.genera_parser.Parses.rows;
import static com.garlabex.genera_parser.Parses.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradarex.MediaItem;
import com.garlabex.genera_parser.room.MediaDatabase;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.testing.Site;
import com.garlabex.video.downloader.instagram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Links given in the home tab's box become parsing rows, then media rows; what the box refuses. */
@RunWith(RobolectricTestRunner.class)
public class PasteLinkTest {
    /**
     * Started anew before each test and stopped after it, so links added in one test don't reach
     * another.
     */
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
    public void linksInTheBoxBecomeMediaRows() throws Exception {
        String post = site.add("p", "alice", "a1.jpg", "a2.mp4");
        String story = site.add("story", "bob", "b1.mp4", "b2.jpg");
        String highlight = site.add("highlight", "carol", "c1.jpg");
        String video = site.add("fb-video", "dave", "d1.mp4");
        String fbStory = site.add("fb-story", "dave", "d2.mp4");
        // a logged-in user's session, which the story and highlight answers ask for
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=4242; Domain=.instagram.com");
        MainActivity main = startHome();
        EditText box = main.findViewById(R.id.parse_url_et);

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", post));
        // The paste button fills the box from the clip, and the assert after it proves this before
        // the first submit.
        main.findViewById(R.id.paste_url).performClick();
        assertEquals(post, box.getText().toString());
        main.findViewById(R.id.download_url).performClick();
        // The other four links are typed straight into the box, each submitted with its own click,
        // for five submissions in all.
        for (String link : new String[]{story, highlight, video, fbStory}) {
            box.setText(link);
            main.findViewById(R.id.download_url).performClick();
        }
        // Six media rows are expected: a1 and a2 from the post, and one file from each of the
        // other four links. The wait also needs the parsing table empty, since parsed rows are
        // removed.
        await(() -> mediaUrls().size() == 6 && rows().isEmpty());
        // Compared as sets, because the order in which the home openings were started is not
        // asserted.
        assertEquals(new HashSet<>(Arrays.asList(post, story, highlight, video, fbStory)), new HashSet<>(homeOpenings()));

        List<String> urls = mediaUrls();
        assertTrue(urls.toString(), urls.contains(Site.media("p", "a1.jpg")));
        assertTrue(urls.toString(), urls.contains(Site.media("p", "a2.mp4")));
        assertTrue(urls.toString(), urls.contains(Site.media("story", "b1.mp4")));
        assertTrue(urls.toString(), urls.contains(Site.media("highlight", "c1.jpg")));
        assertTrue(urls.toString(), urls.contains(Site.media("fb-video", "d1.mp4")));
        assertTrue(urls.toString(), urls.contains(Site.media("fb-story", "d2.mp4")));
        assertEquals(urls.toString(), 6, urls.size());
        for (MediaItem media : MediaDatabase.getInstance().getMediaDao().getAllMedia()) {
            // Type and file extension follow the URL. An .mp4 must have media type 1 and an .mp4
            // path; anything else must have type 2 and a .jpg path.
            boolean isVideo = media.getUrl().endsWith(".mp4");
            assertEquals(media.getUrl(), isVideo ? 1 : 2, media.getMediaType());
            assertTrue(media.getPath(), media.getPath().endsWith(isVideo ? ".mp4" : ".jpg"));
        }
        // each parsed row is done with: removed from the table
        assertEquals(0, rows().size());
    }

    @Test
    public void anEmptyBoxOrAnUnsupportedLinkIsRefused() {
        MainActivity main = startHome();
        // Row count taken before the refused submits, compared at the end to show that neither
        // submit added a row.
        int rows = rows().size();
        EditText box = main.findViewById(R.id.parse_url_et);
        box.setText("  ");
        main.findViewById(R.id.download_url).performClick();
        // Idling the main looper lets whatever the click posted appear before the text is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.url_empty)));

        box.setText("https://www.instagram.com/alice/");
        main.findViewById(R.id.download_url).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), main.getString(R.string.url_is_not_supported)));
        assertEquals(rows, rows().size());
    }

    /**
     * Depth-first search. It returns true if this view is a TextView whose text equals the string
     * and is shown, or if any child subtree matches. A matching TextView that is hidden returns
     * false without searching further.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
