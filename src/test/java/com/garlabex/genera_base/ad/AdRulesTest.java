package com.garlabex.genera_base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dradarex.AdRemovedEvent;
import com.dradarex.AppSettings;
import com.dradarex.DailyCounter;
import com.dradarex.DownloadGuideConfig;
import com.dradarex.InterstitialAdManager;
import com.garlabex.genera_base.ad.activity.IGBurstDialogAdActivity;
import com.garlabex.genera_base.ad.activity.SplashNativeActivity;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.player.PlayerActivity;
import com.garlabex.video.downloader.instagram.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.HashMap;
import java.util.Map;

/** The rules the ads keep: daily splash counts, click limits from remote config; the burst dialog's ad. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static final String SPLASH_COUNT = "com.garlabex.sp.key.splash_ad_show_num";

    private final Application app = ApplicationProvider.getApplicationContext();
    private String removedAd;

    @Subscribe
    public void onAdRemoved(AdRemovedEvent event) {
        removedAd = event.getAdId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Whether the splash was started. (Home is started through ARouter, which keeps the context of
     * the class's first Application: it is not looked for here.)
     */
    private boolean splashStarted() {
        boolean splash = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            splash |= SplashNativeActivity.class.getName().equals(intent.getComponent().getClassName());
        }
        return splash;
    }

    @Test
    public void splashCountsOnlyTodaysShows() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        idle();
        // today's splash (the default limit is one a day) was shown: no splash
        prefs.edit().putString(SPLASH_COUNT, DailyCounter.encode(1)).commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertFalse(splashStarted());
        assertFalse(SplashAdManager.INSTANCE.showSplashAd());
        // an earlier day's shows don't count
        prefs.edit().putString(SPLASH_COUNT, "5_20000101").commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(splashStarted());
        assertTrue(SplashAdManager.INSTANCE.showSplashAd());
        assertEquals(DailyCounter.encode(1), prefs.getString(SPLASH_COUNT, null));
        idle();
        // the day's limit is reached: no next splash ad is loaded
        assertFalse(SplashAdManager.INSTANCE.isAdLoaded());
    }

    @Test
    public void interstitialStopsAtTheRemoteClickLimit() {
        EventBus.getDefault().register(this);
        idle();
        Map<String, Object> served = new HashMap<>(DownloadGuideConfig.instance.getDefaultConfigs());
        served.put("max_click_num", 1);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(served);
        Robolectric.buildActivity(MainActivity.class).setup();
        String unit = AppSettings.getPlayerInterstitialAdId();
        AdsJobTest.tapVideo(app);
        idle();
        InterstitialAd ad = InterstitialAdManager.INSTANCE.getAdFromCache(unit);
        AdsJobTest.tapVideo(app);
        idle();
        ad.performClick();
        EventBus.getDefault().unregister(this);
        // the unit's click limit is reached: its ad is reported removed
        assertEquals(unit, removedAd);
        AdsJobTest.tapVideo(app);
        idle();
        InterstitialAd next = InterstitialAdManager.INSTANCE.getAdFromCache(unit);
        assertNotNull(next);
        shadowOf(app).clearNextStartedActivities();
        // past the limit the player starts at once and the loaded ad stays unshown
        AdsJobTest.tapVideo(app);
        assertEquals(PlayerActivity.class.getName(), nextActivity());
        assertTrue(next.isLoaded());
    }

    @Test
    public void burstDialogShowsItsNativeAd() {
        // the particle view asks for the next frame on every frame: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        NativeDialogAdHelper.INSTANCE.openAdActivity();
        IGBurstDialogAdActivity burst = Robolectric.buildActivity(IGBurstDialogAdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup adLayout = burst.findViewById(R.id.native_ad_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals("Test Ad", ((TextView) adLayout.findViewById(R.id.ad_headline)).getText().toString());
        // a click on the ad closes the dialog
        adLayout.findViewById(R.id.ad_call_to_action).performClick();
        idle();
        assertTrue(burst.isFinishing());
    }
}
