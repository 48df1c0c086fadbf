// Stand-in for AdMob's AdLoader (play-services-ads 19.x): no network; every load answers with a plain native ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** The ad comes later on the main looper, as from the real SDK (under Robolectric: idle the main looper). */
public final class AdLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            GradientDrawable media = new GradientDrawable();
            media.setColor(0xFF90CAF9);
            media.setSize(1200, 628);
            UnifiedNativeAd ad = new UnifiedNativeAd("Test Ad", "Stand-in ad for " + adUnitId, "Open",
                    new NativeAd.Image(new ColorDrawable(0xFF1E88E5)), media, adListener);
            if (nativeAdListener != null) nativeAdListener.onUnifiedNativeAdLoaded(ad);
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        /** This listener hears the clicks on the loaded ads. */
        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
