/*
 * Follows the ad flow from start-up in one test. The splash ad loads on the main looper, and the
 * launcher starts the splash and home activities. The splash finishes within about a second and
 * stores today's show count, and home shows its banner. The player interstitial is skipped when
 * none is cached and shown when one is. tapVideo is also used by AdRulesTest.
 */
package com.garlabex.genera_base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.dradarex.AdClosedEvent;
import com.dradarex.AppSettings;
import com.dradarex.DailyCounter;
import com.dradarex.InterstitialAdManager;
import com.garlabex.genera_base.ad.activity.SplashNativeActivity;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.player.PlayerActivity;
import com.garlabex.video.downloader.instagram.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The ads, from the app's start, on the stand-in ad network. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Counts AdClosedEvent posts while this test is registered on the default EventBus.
     */
    private int adsClosed;

    @Subscribe
    public void onAdClosed(AdClosedEvent event) {
        adsClosed++;
    }

    /** The ad network answers later on the main thread. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextActivity() {
        // Each call takes the next started activity in order; null means nothing more was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** What a video row's tap (MediaViewBinder.launchPlayer) hands the interstitial. */
    static void tapVideo(Application app) {
        // showAdOrLaunch gets the player intent and the player unit id, and decides whether an ad
        // comes before the player.
        Intent player = new Intent(app, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InterstitialAdManager.INSTANCE.showAdOrLaunch(AppSettings.getPlayerInterstitialAdId(), player);
    }

    @Test
    public void splashBeforeHomeThenInterstitialBeforePlayer() {
        EventBus.getDefault().register(this);
        // Idling first lets the start-up ad load complete before isAdLoaded is checked.
        idle();
        assertTrue(SplashAdManager.INSTANCE.isAdLoaded());
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // started last, so over the home screen
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashNativeActivity.class.getName(), splashIntent.getComponent().getClassName());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The default is true, so the launcher must set show_rate to false explicitly for this to
        // pass.
        assertFalse(home.getBooleanExtra("com.garlabex.extra.show_rate", true));

        SplashNativeActivity splash = Robolectric.buildActivity(SplashNativeActivity.class, splashIntent).setup().get();
        // Runs the main looper for 1.1 seconds of simulated time. After that the splash must be
        // finishing, and exactly one close event posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        assertEquals(1, adsClosed);
        assertEquals(DailyCounter.encode(1), PreferenceManager.getDefaultSharedPreferences(app)
                .getString("com.garlabex.sp.key.splash_ad_show_num", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle();
        // the tutorial tab's banner
        assertEquals(R.id.root, ((View) main.findViewById(R.id.ad_banner).getParent()).getId());

        tapVideo(app);
        // no interstitial loaded yet: the player at once, while one loads
        assertEquals(PlayerActivity.class.getName(), nextActivity());
        idle();
        InterstitialAd ad = InterstitialAdManager.INSTANCE.getAdFromCache(AppSettings.getPlayerInterstitialAdId());
        tapVideo(app);
        // With an ad cached, the tap starts nothing at once. The player starts only after the ad
        // is shown and closed, as the second close count shows.
        assertNull(nextActivity());
        idle();
        assertEquals(2, adsClosed);
        assertEquals(PlayerActivity.class.getName(), nextActivity());
        ad.performClick();
        // Clicking the shown ad records ad_video_clicked as the first analytics event.
        assertEquals("ad_video_clicked", FirebaseAnalytics.getInstance(app).events.get(0).first);
    }
}
