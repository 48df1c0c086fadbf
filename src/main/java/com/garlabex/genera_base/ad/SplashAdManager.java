/*
 * Keeps one static splash interstitial and a daily show count stored in default SharedPreferences.
 * The count is read back as two underscore-separated parts: a number and a value checked by
 * DailyCounter.isToday. loadAdIfNeeded creates and loads a new ad only while the count is below
 * AdConfig's splash limit. showSplashAd shows a ready ad under that limit, drops the reference,
 * saves the incremented count and preloads the next one. SplashAdListener calls back into
 * loadAdIfNeeded when an ad closes.
 */
package com.garlabex.genera_base.ad;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradarex.AppHolder;
import com.dradarex.AppSettings;
import com.dradarex.DailyCounter;
import com.dradarex.Logger2;
import com.garlabex.genera_base.base.AdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import kotlin.text.StringsKt;

import java.util.List;

public final class SplashAdManager {
    public static final SplashAdManager INSTANCE = new SplashAdManager();

    private SplashAdManager() {
    }

    private static InterstitialAd interstitialAd;
    private static int splashAdShowCount;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public int getSplashAdShowCount() {
        return splashAdShowCount;
    }

    private final void loadInterstitialAd() {
        // Returning here keeps a pending or ready ad from being replaced; a null reference, or an
        // ad that is neither loaded nor loading, gets a new instance.
        if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {
            return;
        }
        interstitialAd = new InterstitialAd(AppHolder.Companion.getContext());
        interstitialAd.setAdUnitId(AppSettings.getSplashInterstitialAdId());
        // Each new ad gets its own listener, so the failed-load retry counter starts from zero for
        // every ad object.
        interstitialAd.setAdListener(new SplashAdListener());
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadAdIfNeeded(int curSplashAdShowCount) {
        // Zero makes the method read today's count from preferences; an entry from another day,
        // one not in two parts, or one with a non-numeric number leaves it at zero.
        if (curSplashAdShowCount == 0) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppHolder.Companion.getContext());
            String numString = sp.getString("com.garlabex.sp.key.splash_ad_show_num", "");
            // With limit 0 the Kotlin split has no limit, so an entry holding an extra underscore
            // yields more than two parts and is ignored.
            List<String> splits = StringsKt.split(numString, new String[]{"_"}, false, 0);
            if (splits.size() == 2 && DailyCounter.isToday(splits.get(1))) {
                Integer num = StringsKt.toIntOrNull(splits.get(0));
                curSplashAdShowCount = num != null ? num.intValue() : 0;
            }
        }
        int maxNum = AdConfig.INSTANCE.getSplashAdCount();
        // Example: with a limit of 3 and a stored count of 3 for today, no ad is loaded.
        if (curSplashAdShowCount < maxNum) {
            loadInterstitialAd();
        }
    }

    public boolean isAdLoaded() {
        boolean z;
        if (interstitialAd != null) {
            z = interstitialAd.isLoaded() ? true : false;
        } else {
            z = false;
        }
        return z;
    }

    public boolean showSplashAd() {
        // Reset first so a missing or stale entry counts as zero shows today.
        splashAdShowCount = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppHolder.Companion.getContext());
        String numString = sp.getString("com.garlabex.sp.key.splash_ad_show_num", "");
        List<String> splits = StringsKt.split(numString, new String[]{"_"}, false, 0);
        if (splits.size() == 2 && DailyCounter.isToday(splits.get(1))) {
            Integer num = StringsKt.toIntOrNull(splits.get(0));
            splashAdShowCount = num != null ? num.intValue() : 0;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger2.debug("ADManager.getSplashAdMaxNum():" + AdConfig.INSTANCE.getSplashAdCount());
            int maxNum = AdConfig.INSTANCE.getSplashAdCount();
            if (splashAdShowCount < maxNum) {
                interstitialAd.show();
                // Nulling the reference makes isAdLoaded return false and lets the following
                // loadInterstitialAd call build a fresh ad instead of keeping the shown one.
                interstitialAd = null;
                splashAdShowCount = splashAdShowCount + 1;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppHolder.Companion.getContext()).edit();
                editor.putString("com.garlabex.sp.key.splash_ad_show_num", DailyCounter.encode(splashAdShowCount));
                editor.apply();
                // Passing the new count, for example 1 after the first show, skips the preferences
                // read and preloads only while still under the limit.
                loadAdIfNeeded(splashAdShowCount);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Applies the default argument: when bit 0 of the mask is set, i becomes 0 and loadAdIfNeeded
     * reads the count from preferences.
     */
    public static void loadAdIfNeeded$default(SplashAdManager splashAdManager, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = 0;
        }
        splashAdManager.loadAdIfNeeded(i);
    }
}
