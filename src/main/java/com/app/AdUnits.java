package com.app;

import com.dradarex.AppSettings;

/**
 * The ad units of the browser tab, from the ids the app stores at start-up.
 */
public final class AdUnits {
    private AdUnits() {
    }

    /** The banner unit no other screen uses. */
    public static String getBannerAdId() {
        return AppSettings.getNotificationPriority();
    }

    /** The native unit shown on the browser's home tab. */
    public static String getNativeAdId() {
        return AppSettings.getHomeUrl();
    }
}
