/*
 * Holds app-wide configuration in static fields, read and written through static getters and
 * setters; every member is static, so all callers share one copy. Each String field starts as an
 * empty string, except packageName, which starts null. Readers therefore see empty values until
 * some caller has run the matching setter. The fields are plain statics without volatile or
 * locking, so code that writes on one thread and reads on another must order those calls itself.
 * Setters store values exactly as given, with no parsing, trimming or range checks.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class AppSettings {
    private static String historyBannerAdId = "";

    private static String anchorPosition = "";

    private static String pageTitle = "";

    private static String playerNativeAdId = "";

    private static String playerInterstitialAdId = "";

    private static String homeUrl = "";

    /**
     * Stays false until setDebug is called.
     */
    private static boolean debug;

    /**
     * Held only as text; nothing in this class applies it to a cookie store.
     */
    private static String cookieState = "";

    /**
     * Stays 0 until setCollectionPrefix is called.
     */
    private static int collectionPrefix;

    private static String notificationPriority = "";

    /**
     * Unlike the other strings this starts null and may stay null, so callers of
     * getPackageName must handle null.
     */
    private static String packageName;

    private static String tutorialNativeAdId = "";

    private static String downloadsBannerAdId = "";

    private static String splashInterstitialAdId = "";

    public static final void clearSetting(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
    }



    public static final void setDebug(boolean debug) {
        AppSettings.debug = debug;
    }



    /**
     * Every String setter except setPackageName rejects null through checkNotNullParameter, so
     * those fields never hold null.
     */
    public static final void setPageTitle(String n) {
        Intrinsics.checkNotNullParameter(n, "<set-?>");
        pageTitle = n;
    }



    public static final void setAnchorPosition(String n) {
        Intrinsics.checkNotNullParameter(n, "<set-?>");
        anchorPosition = n;
    }



    public static final void setPlayerNativeAdId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        playerNativeAdId = id;
    }



    public static final void setHomeUrl(String l) {
        Intrinsics.checkNotNullParameter(l, "<set-?>");
        homeUrl = l;
    }



    public static final void setPlayerInterstitialAdId(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        playerInterstitialAdId = name;
    }



    public static final void setTutorialNativeAdId(String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        tutorialNativeAdId = s;
    }



    public static final void setSplashInterstitialAdId(String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        splashInterstitialAdId = id;
    }



    /**
     * There is no null check here, so passing null puts packageName back to its initial null; the
     * other String setters throw instead.
     */
    public static final void setPackageName(String name) {
        packageName = name;
    }



    /**
     * Any int is stored unchanged, including negatives. A getter result of 0 cannot tell an unset
     * prefix from one explicitly set to 0.
     */
    public static final void setCollectionPrefix(int prefix) {
        collectionPrefix = prefix;
    }



    /**
     * Returns an empty string, not null, until setNotificationPriority has run.
     */
    public static final String getNotificationPriority() {
        return notificationPriority;
    }



    public static final String getDownloadsBannerAdId() {
        return downloadsBannerAdId;
    }



    public static final String getHistoryBannerAdId() {
        return historyBannerAdId;
    }



    /**
     * Returns an empty string, not null, until setCookieState has run.
     */
    public static final String getCookieState() {
        return cookieState;
    }



    public static final String getAnchorPosition() {
        return anchorPosition;
    }



    public static final String getPageTitle() {
        return pageTitle;
    }



    public static final String getPlayerNativeAdId() {
        return playerNativeAdId;
    }



    /**
     * Callers get an empty string before setHomeUrl runs and must treat that as unset.
     */
    public static final String getHomeUrl() {
        return homeUrl;
    }



    public static final String getPlayerInterstitialAdId() {
        return playerInterstitialAdId;
    }



    public static final String getTutorialNativeAdId() {
        return tutorialNativeAdId;
    }



    public static final String getSplashInterstitialAdId() {
        return splashInterstitialAdId;
    }



    public static final String getPackageName() {
        return packageName;
    }



    /**
     * Reports false until setDebug(true) is called; no build setting is consulted here.
     */
    public static final boolean isDebug() {
        return debug;
    }



    public static final int getCollectionPrefix() {
        // Returns 0 before setCollectionPrefix runs.
        return collectionPrefix;
    }



    public static final void setDownloadsBannerAdId(String t) {
        Intrinsics.checkNotNullParameter(t, "<set-?>");
        downloadsBannerAdId = t;
    }



    public static final void setNotificationPriority(String cannotIncrPriority) {
        Intrinsics.checkNotNullParameter(cannotIncrPriority, "<set-?>");
        notificationPriority = cannotIncrPriority;
    }



    public static final void setHistoryBannerAdId(String l) {
        Intrinsics.checkNotNullParameter(l, "<set-?>");
        historyBannerAdId = l;
    }



    public static final void setCookieState(String p) {
        Intrinsics.checkNotNullParameter(p, "<set-?>");
        cookieState = p;
    }

    public static final void validateValue(String s) {}
}
