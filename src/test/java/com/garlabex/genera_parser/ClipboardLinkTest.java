/*
 * Checks the clipboard route end to end. After the launcher starts, the test finds the core
 * service's start intent, creates the service from it and puts a link on the clipboard. It then
 * waits until the media row for that link appears, and expects exactly one home opening carrying
 * the link and exactly one media row.
 */
package com.garlabex.genera_parser;

import static com.garlabex.genera_parser.Parses.await;
import static com.garlabex.genera_parser.Parses.homeOpenings;
import static com.garlabex.genera_parser.Parses.mediaUrls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.garlabex.genera_service.IGCoreService;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.testing.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A link copied anywhere is queued by the core service, and home is opened with it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardLinkTest {
    @Test
    public void aCopiedLinkIsFetched() throws Exception {
        Site site = Site.start();
        try {
            String reel = site.add("reel", "erin", "e1.mp4");
            Robolectric.buildActivity(LauncherActivity.class).setup();
            Application app = ApplicationProvider.getApplicationContext();
            Intent service = null;
            // Drains every started-service intent and keeps the last one whose component is the
            // core service, so the service is built from the intent the launcher sent.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (IGCoreService.class.getName().equals(started.getComponent().getClassName())) service = started;
            }
            Robolectric.buildService(IGCoreService.class, service).create();
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is set only after create(), so the clipboard changes while the service
            // already exists.
            clipboard.setPrimaryClip(ClipData.newPlainText("link", reel));

            await(() -> mediaUrls().contains(Site.media("reel", "e1.mp4")));
            assertEquals(Collections.singletonList(reel), homeOpenings());
            assertEquals(mediaUrls().toString(), 1, mediaUrls().size());
            assertTrue(mediaUrls().toString(), mediaUrls().contains(Site.media("reel", "e1.mp4")));
        } finally {
            site.stop();
        }
    }
}
