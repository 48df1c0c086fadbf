// Stand-in for AdMob's formats.UnifiedNativeAd (play-services-ads 19.x): a plain ad whose assets the stand-in AdLoader gives.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;
    private final Drawable media;
    private final AdListener adListener;

    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon, Drawable media,
            AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.media = media;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    Drawable getMedia() {
        return media;
    }

    /** A click on one of the ad's views, reported to the loader's listener. */
    void onClick() {
        if (adListener != null) adListener.onAdClicked();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
