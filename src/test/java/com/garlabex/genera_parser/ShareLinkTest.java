/*
 * Checks the share route. After the launcher has run, a text/plain ACTION_SEND intent whose text
 * holds a link is given to the share screen, which must finish at once. The test then waits for
 * the link's single media row.
 */
package com.garlabex.genera_parser;

import static com.garlabex.genera_parser.Parses.await;
import static com.garlabex.genera_parser.Parses.homeOpenings;
import static com.garlabex.genera_parser.Parses.mediaUrls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garlabex.genera_parser.share.ShareActivity;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.testing.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Text with a link shared to the app is queued, and home is opened with it. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    @Test
    public void aSharedLinkIsFetched() throws Exception {
        Site site = Site.start();
        try {
            String text = "Look at this " + site.add("fb-post", "frank", "f1.mp4");
            Robolectric.buildActivity(LauncherActivity.class).setup();
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            // isFinishing is read right after setup, so the share screen must end itself during
            // its own start.
            assertTrue(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());

            await(() -> mediaUrls().contains(Site.media("fb-post", "f1.mp4")));
            // Home is opened with the whole shared text, prefix included, not just the link inside
            // it.
            assertEquals(Collections.singletonList(text), homeOpenings());
            assertEquals(mediaUrls().toString(), 1, mediaUrls().size());
            assertTrue(mediaUrls().toString(), mediaUrls().contains(Site.media("fb-post", "f1.mp4")));
        } finally {
            site.stop();
        }
    }
}
