/*
 * Configures the application before and after creation. attachBaseContext fills AppSettings with
 * the package name, a debug flag and ad unit ids, each run through the AdUnitIds resolver for its
 * ad format. onCreate, in the main process only, touches the download manager and starts
 * IGCoreService. The settings are written in attachBaseContext, which Android calls before
 * onCreate, so they exist before any component of the app starts.
 */
package com.garlabex.ig;

import android.content.Context;
import android.content.Intent;

import com.dradarex.AdUnitIds;
import com.dradarex.AppHolder;
import com.dradarex.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.dradarex.MediaDownloadManager;
import com.dradarex.ProcessNameHelper;
import com.garlabex.genera_service.IGCoreService;

public final class IGApp extends AppHolder {
    @Override
    protected void attachBaseContext(Context base) {
        // Rejects a null context with a Kotlin null-check exception before the base class attaches
        // it.
        Intrinsics.checkParameterIsNotNull(base, "base");
        super.attachBaseContext(base);
        AppSettings.setPackageName("com.garlabex.video.downloader.instagram");
        AppSettings.setCollectionPrefix(127);
        AppSettings.clearSetting("10");
        AppSettings.setDebug(false);
        AppSettings.validateValue("ca-app-pub-0000000000000000~0000000000");
        // Each id passes through the resolver for its format (interstitial, banner, native or
        // native video), and the returned value is what gets stored.
        AppSettings.setPlayerInterstitialAdId(AdUnitIds
                .resolveInterstitialAdId("ca-app-pub-0000000000000000/0000000001"));
        AppSettings.setSplashInterstitialAdId(AdUnitIds
                .resolveInterstitialAdId("ca-app-pub-0000000000000000/0000000002"));
        AppSettings.setHistoryBannerAdId(AdUnitIds
                .resolveBannerAdId("ca-app-pub-0000000000000000/0000000003"));
        AppSettings.setDownloadsBannerAdId(AdUnitIds
                .resolveBannerAdId("ca-app-pub-0000000000000000/0000000004"));
        AppSettings.setNotificationPriority(AdUnitIds
                .resolveBannerAdId("ca-app-pub-0000000000000000/0000000005"));
        AppSettings.setCookieState(AdUnitIds
                .resolveBannerAdId("ca-app-pub-0000000000000000/0000000006"));
        AppSettings.setAnchorPosition(AdUnitIds
                .resolveNativeAdId("ca-app-pub-0000000000000000/0000000007"));
        AppSettings.setHomeUrl(AdUnitIds
                .resolveNativeVideoAdId("ca-app-pub-0000000000000000/0000000008"));
        AppSettings.setTutorialNativeAdId(AdUnitIds
                .resolveNativeVideoAdId("ca-app-pub-0000000000000000/0000000009"));
        AppSettings.setPageTitle(AdUnitIds
                .resolveNativeVideoAdId("ca-app-pub-0000000000000000/0000000010"));
        AppSettings.setPlayerNativeAdId(AdUnitIds
                .resolveNativeVideoAdId("ca-app-pub-0000000000000000/0000000011"));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Secondary processes of the app skip this block, so the download manager and core service
        // are set up only in the main process.
        if (ProcessNameHelper.INSTANCE.isMainProcess()) {
            // Reading the instance makes sure the manager is initialized.
            MediaDownloadManager manager = MediaDownloadManager.INSTANCE;
            // Any exception from startService is printed and swallowed, so app creation still
            // completes.
            try {
                startService(new Intent(this, IGCoreService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
