package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

/**
 * Liefert bei aktivierten Testanzeigen die Test-Ad-Unit-IDs statt der übergebenen IDs.
 */
public final class AdUnitIds {
    /**
     * Read once when the class loads, so a later change to AppSettings.isDebug() does not switch
     * these methods between test and passed IDs.
     */
    private static boolean testAds = AppSettings.isDebug();

    /**
     * A null adId fails the check even when testAds is set and the fixed ID would be returned.
     */
    public static final String resolveBannerAdId(String adId) {
        Intrinsics.checkNotNullParameter(adId, "adId");
        return testAds ? "ca-app-pub-3940256099942544/6300978111" : adId;
    }

    public static final String resolveInterstitialAdId(String adId) {
        Intrinsics.checkNotNullParameter(adId, "adId");
        return testAds ? "ca-app-pub-3940256099942544/1033173712" : adId;
    }

    public static final String resolveNativeAdId(String adId) {
        Intrinsics.checkNotNullParameter(adId, "adId");
        return testAds ? "ca-app-pub-3940256099942544/2247696110" : adId;
    }

    public static final String resolveNativeVideoAdId(String adId) {
        Intrinsics.checkNotNullParameter(adId, "adId");
        return testAds ? "ca-app-pub-3940256099942544/1044960115" : adId;
    }

    /** The player's pause native ad unit: the one PlayerActivity matches removal events with. */
    public static String getNativeAdUnitId() {
        return AppSettings.getPlayerNativeAdId();
    }
}
