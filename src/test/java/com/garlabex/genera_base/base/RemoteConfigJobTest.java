/*
 * Checks the remote config defaults and the Firebase records. The first test waits for one
 * RemoteConfigFetchedEvent and reads the default flags. It then opens home to check the drawer and
 * tutorial tab, submits a link in the tutorial to get a Firestore log, and shares a link to get an
 * analytics event and a crash report. The second test serves changed defaults before opening home,
 * then checks native ads in the tutorial and browser tabs.
 */
package com.garlabex.genera_base.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.dradarex.DownloadGuideConfig;
import com.dradarex.MediaDownloadManager;
import com.dradarex.RemoteConfigFetchedEvent;
import com.garlabex.genera_parser.share.ShareActivity;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.video.downloader.instagram.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Remote config defaults read by the flags; analytics, crash reports and Firestore logs kept by the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Counts RemoteConfigFetchedEvent posts while this test is registered.
     */
    private int fetched;

    @Subscribe
    public void onFetched(RemoteConfigFetchedEvent event) {
        fetched++;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tab(MainActivity main, String tag, int id) {
        // Looks up a view inside the fragment with the given tag. A missing fragment gives a
        // NullPointerException, and a fragment with no view makes requireView throw.
        return main.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(id);
    }

    @Test
    public void defaultsInForceAndFirebaseRecords() throws InterruptedException {
        EventBus.getDefault().register(this);
        // Registering just around this idle counts only fetches completed by pending main-looper
        // work; exactly one is expected.
        idle();
        EventBus.getDefault().unregister(this);
        assertEquals(1, fetched);
        // Defaults are a click limit of 100 and one splash a day, with the native dialog and the
        // download guide off. getJustSupportFacebook returns the just_support_ig string.
        assertEquals(100, AdConfig.INSTANCE.getMaxClickNum());
        assertEquals(1, AdConfig.INSTANCE.getSplashAdCount());
        assertFalse(AdConfig.INSTANCE.isNativeDialogEnabled());
        assertFalse(DownloadGuideConfig.instance.isGuideDownloadEnabled());
        assertEquals(app.getString(R.string.just_support_ig), DownloadGuideConfig.instance.getJustSupportFacebook());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the business service's default drawer entry; no burst ad item while the dialog is off
        TextView drawerRow = (TextView) ((ViewGroup) main.findViewById(R.id.ad_container)).getChildAt(0);
        // With defaults only, ad_container's first child reads video_downloader_for_facebook.
        assertEquals(app.getString(R.string.video_downloader_for_facebook), drawerRow.getText().toString());
        assertNull(((Toolbar) tab(main, "tutorial", R.id.toolbar)).getMenu().findItem(R.id.ad_burst));

        // a link given in the tutorial is logged to Firestore
        ((EditText) tab(main, "tutorial", R.id.parse_url_et)).setText("https://example.com/clip.mp4");
        tab(main, "tutorial", R.id.download_url).performClick();
        Map<String, Object> logged = null;
        for (Map.Entry<String, Map<String, Object>> doc : FirebaseFirestore.getInstance().documents.entrySet()) {
            // The last matching document wins. With none, logged stays null and the next line
            // throws NullPointerException.
            if (doc.getKey().startsWith("127_AddUrl/")) logged = doc.getValue();
        }
        assertEquals("https://example.com/clip.mp4", logged.get("url"));

        // a shared link is counted; with no site to answer, its failed parse is reported
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.instagram.com/p/B0aBcDeFgHi/");
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        // The share is recorded as url_by_share, the first analytics event.
        assertEquals("url_by_share", FirebaseAnalytics.getInstance(app).events.get(0).first);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Alternates idling the main looper and sleeping 50 ms, up to 300 rounds, until
        // Crashlytics holds an exception, so work finishing on other threads can post back.
        for (int i = 0; i < 300 && crashlytics.exceptions.isEmpty(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertFalse(crashlytics.exceptions.isEmpty());
        // The failing URL is stored under the custom key error_url.
        assertTrue(crashlytics.customKeys.get("error_url").contains("instagram.com/p/B0aBcDeFgHi/"));
    }

    @Test
    public void remoteSwitchesTurnOnTheNativeAds() {
        idle();
        // Copies the defaults, so only the three named switches differ from them.
        Map<String, Object> served = new HashMap<>(DownloadGuideConfig.instance.getDefaultConfigs());
        served.put("ad_native_dialog_enabled", true);
        served.put("tutorial_native_ad_enabled", true);
        served.put("ad_when_to_empty", 1);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(served);
        // The download count is set before the activity is built, so the tutorial reads it along
        // with ad_when_to_empty.
        MediaDownloadManager.INSTANCE.setDownloadCount(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the tutorial: the burst ad item, and a native ad in place of the guide and its banner
        assertNotNull(((Toolbar) tab(main, "tutorial", R.id.toolbar)).getMenu().findItem(R.id.ad_burst));
        // The guide container is hidden where the native ad takes its place.
        assertEquals(View.GONE, tab(main, "tutorial", R.id.tutorial_container1).getVisibility());
        ViewGroup tutorialAd = (ViewGroup) tab(main, "tutorial", R.id.native_ad_view);
        assertEquals(View.VISIBLE, tutorialAd.getVisibility());
        assertEquals("Test Ad", ((TextView) tutorialAd.findViewById(R.id.ad_headline)).getText().toString());
        assertNull(tab(main, "tutorial", R.id.ad_banner));
        // the browser's home page: a native ad, no banner
        ((com.garlabex.ig.home.widget.BottomView) main.findViewById(R.id.bottom_view)).setSelectedItemView("browser");
        // Idled twice, so work posted during the first pass also runs before the browser fragment
        // is read.
        idle();
        idle();
        View browser = main.getSupportFragmentManager().findFragmentByTag("browser").requireView();
        View browserAd = browser.findViewById(R.id.native_ad_layout);
        assertEquals(View.VISIBLE, browserAd.getVisibility());
        assertEquals("Test Ad", ((TextView) browserAd.findViewById(R.id.ad_headline)).getText().toString());
        // The browser tab has no banner view at all.
        assertNull(browser.findViewById(R.id.ad_banner));
    }
}
