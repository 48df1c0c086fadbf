/*
 * Handles the splash interstitial's callbacks. When the ad closes, it asks SplashAdManager to load
 * the next one for the current show count and posts an AdClosedEvent. When a load fails, it
 * reloads the same ad object. When the ad is clicked, it records the click and posts an
 * AdRemovedEvent once the click cap is reached.
 */
package com.garlabex.genera_base.ad;

import com.dradarex.AdClosedEvent;
import com.dradarex.AdFrequency;
import com.dradarex.AdRemovedEvent;
import com.dradarex.AppSettings;
import com.dradarex.Logger2;
import com.garlabex.genera_base.base.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

public final class SplashAdListener extends AdListener {
    private int failedLoadCount;

    SplashAdListener() {
    }

    @Override
    public void onAdClosed() {
        SplashAdManager.INSTANCE.loadAdIfNeeded(SplashAdManager.INSTANCE.getSplashAdShowCount());
        Logger2.log("onAdClosed");
        EventBus.getDefault().post(new AdClosedEvent());
    }

    @Override
    public void onAdFailedToLoad(int i) {
        Logger2.log("onAdFailedToLoad" + i);
        // retry loading up to three times in a row
        int count = this.failedLoadCount++;
        if (count < 3) {
            InterstitialAd interstitialAd = SplashAdManager.INSTANCE.getInterstitialAd();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        AdFrequency.recordClick(AppSettings.getSplashInterstitialAdId());
        int clickNum = AdFrequency.getClickNum(AppSettings.getSplashInterstitialAdId());
        // The event carries this unit id and is posted whenever the recorded clicks for it reach
        // the configured maximum.
        if (clickNum >= AdConfig.INSTANCE.getMaxClickNum()) {
            EventBus.getDefault().post(new AdRemovedEvent(AppSettings.getSplashInterstitialAdId()));
        }
    }

    @Override
    public void onAdLoaded() {
        Logger2.log("SplashAd onAdLoaded");
        this.failedLoadCount = 0;
    }
}
