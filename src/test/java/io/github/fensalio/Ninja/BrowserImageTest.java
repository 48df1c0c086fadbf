/*
 * Checks that a long press on an image in a browser tab starts the image viewer with a cached copy
 * of that image, and that the viewer stays open. A BrowserTest instance is used only for its
 * helpers startHome, openBrowser and typeUrl. This class's runner does not run that instance's
 * @Before and @After, so this class starts and stops its own Site.
 */
package io.github.fensalio.Ninja;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.garlabex.genera_history.ImageViewerActivity;
import com.garlabex.genera_service.IGCoreService;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.testing.Downloads;
import com.garlabex.testing.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import io.github.fensalio.Ninja.View.NinjaWebView;

/** From the browser: a long press on a page's image opens it in the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class BrowserImageTest {
    private final BrowserTest browser = new BrowserTest();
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
    public void longPressOnAnImageOpensTheViewer() throws Exception {
        MainActivity main = browser.startHome();
        Robolectric.buildService(IGCoreService.class).create();
        String post = site.add("p", "kim", "k1.jpg");
        browser.openBrowser(main);
        NinjaWebView tab = browser.typeUrl(main, post);

        // Robolectric's web view does no hit testing, so the shadow is told to report an image at
        // the site's media URL for k1.jpg before the press.
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                Site.media("p", "k1.jpg")));
        tab.handleLongPress();
        // This is a one-element array because the lambda below cannot assign a local variable.
        Intent[] open = new Intent[1];
        // Each getNextStartedActivity call takes the next recorded intent off the queue, so
        // activities started before the viewer are passed over; the wait gives up after 20,000 ms.
        Downloads.pumpUntil(() -> (open[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null
                && ImageViewerActivity.class.getName().equals(open[0].getComponent().getClassName()), 20_000);

        assertNotNull(open[0]);
        assertTrue(open[0].getBooleanExtra("com.garlabex.extra.hide_button", false));
        File cached = new File(open[0].getStringExtra("com.garlabex.extra.path"));
        // The cached file must hold exactly the bytes the site serves for k1.jpg.
        assertArrayEquals(Site.bytes("k1.jpg"), Files.readAllBytes(cached.toPath()));
        // Robolectric only records the start, so the viewer is built by hand from the same intent.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open[0]).setup().get();
        assertEquals(false, viewer.isFinishing());
    }
}
