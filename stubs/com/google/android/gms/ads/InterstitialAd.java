// Stand-in for AdMob's InterstitialAd (play-services-ads 19.x): no network; every load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Listener calls come later on the main looper, as from the real SDK (under Robolectric: idle the main looper). */
public final class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** True from the load's answer until the ad is shown. */
    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            loaded = true;
            shown = false;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** Shows a loaded ad once: onAdOpened, then onAdClosed. An ad that isn't loaded does nothing. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        shown = true;
        mainHandler.post(() -> {
            if (adListener == null) return;
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }

    /** A tap on the shown ad (the real SDK reports it from the ad's own screen): calls onAdClicked. */
    public void performClick() {
        if (shown && adListener != null) adListener.onAdClicked();
    }
}
