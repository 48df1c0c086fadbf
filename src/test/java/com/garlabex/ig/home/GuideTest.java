/*
 * Tests the guide that offers another downloader app for another site's pages.
 * otherSitesPageShowsGuide drives the browser tab: it loads a page, tells the web view client of a
 * video resource and taps download. It then expects the guide dialog, whose button opens the store
 * page of the configured package. guideFlag calls the business service found through ARouter
 * directly to see when handleWithActivity takes a link. remote replaces the remote config
 * defaults, so it must run before the step it is meant to affect.
 */
package com.garlabex.ig.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dradarex.DownloadGuideConfig;
import com.garlabex.genera_base.router.DiffBusinessServiceBase;
import com.garlabex.video.downloader.instagram.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** With the guide flag on, a page of another site offers the other downloader. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Values the remote config hands out over the app's defaults. */
    private static void remote(boolean guide, String... keysAndValues) {
        // Starts from the guide config's own defaults, so keys not named here keep their usual
        // values, then sets the flag and each key/value pair. keysAndValues must have even length,
        // since the loop reads index i + 1.
        Map<String, Object> values = new HashMap<>(DownloadGuideConfig.instance.getDefaultConfigs());
        values.put("guide_download_enabled", guide);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void otherSitesPageShowsGuide() {
        Application app = ApplicationProvider.getApplicationContext();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The app name and package set here are what the guide's button shows and opens below.
        remote(true, "download_app_name", "Other Downloader", "guide_download_packageName", "com.example.other");
        ((ViewGroup) main.findViewById(R.id.bottom_view)).getChildAt(1).performClick();
        idle();
        View browser = main.getSupportFragmentManager().findFragmentByTag("browser").requireView();
        EditText omnibox = browser.findViewById(R.id.main_omnibox_input);
        omnibox.setText("https://m.facebook.com/watch/?v=7");
        omnibox.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        WebView page = findWebView(browser);
        // The client is told of a video resource directly, as a page load would tell it.
        shadowOf(page).getWebViewClient().onLoadResource(page, "https://m.facebook.com/media/7.mp4");
        idle();
        browser.findViewById(R.id.download_fab).performClick();
        idle();
        View guide = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("JustSupportIG")).requireView();
        assertEquals(app.getString(R.string.just_support_ig), ((TextView) guide.findViewById(R.id.just_support)).getText().toString());
        TextView download = guide.findViewById(R.id.button_download);
        assertEquals("Other Downloader", download.getText().toString());
        download.performClick();
        // The button starts the market URI built from the package name set through remote.
        assertEquals("market://details?id=com.example.other", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void guideFlag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiffBusinessServiceBase service = (DiffBusinessServiceBase) ARouter.getInstance().build("/home/business_supported").navigation();
        remote(false);
        // With the flag off, the service declines even another site's page. With it on, it
        // declines an upper-case link to the app's own site, and it takes a null URL by showing
        // the guide fragment.
        assertFalse(service.handleWithActivity("https://m.facebook.com/watch/?v=7", main));
        remote(true);
        assertFalse(service.handleWithActivity("https://www.INSTAGRAM.com/p/1/", main));
        assertTrue(service.handleWithActivity(null, main));
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("JustSupportIG"));
    }
}
