/*
 * Reads the settings for a download guide feature from Firebase Remote Config through one shared,
 * stateless instance. Flags, package names and a show count are returned as Remote Config gives
 * them. Three display texts fall back to bundled string resources when the remote value is empty.
 * getDefaultConfigs builds a default value for each key, and those defaults apply only once they
 * are handed to Remote Config. Each getter reads the current value on every call, so a fetch that
 * activates new values changes later results.
 */
package com.dradarex;

import android.text.TextUtils;

import com.garlabex.video.downloader.instagram.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadGuideConfig {
    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    public static final DownloadGuideConfig instance = new DownloadGuideConfig();

    private DownloadGuideConfig() {

    }

    public final boolean isGuideDownloadEnabled() {
        // Remote Config's getBoolean gives false for a key that has no value, which matches the
        // false default below.
        return FirebaseRemoteConfig.getInstance().getBoolean("guide_download_enabled");
    }

    public final boolean isGuideAlertDownloadEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("guide_alert_download_enabled");
    }

    public final String getJustSupportFacebook() {
        String enabledConfig = FirebaseRemoteConfig.getInstance().getString("just_support_facebook");
        Intrinsics.checkNotNullExpressionValue(enabledConfig, "FirebaseRemoteConfig.get…EY_JUST_SUPPORT_FACEBOOK)");
        // The default for this key is an empty string, so the bundled just_support_ig text is
        // shown unless a non-empty remote value has been activated.
        if (TextUtils.isEmpty(enabledConfig)) {
            enabledConfig = AppHolder.instance.getContext().getString(R.string.just_support_ig);
            Intrinsics.checkNotNullExpressionValue(enabledConfig, "BaseApp.ctx().getString(R.string.just_support_ig)");
        }
        return enabledConfig;
    }

    public final String getDownloadFromWebsite() {
        String enabledConfig = FirebaseRemoteConfig.getInstance().getString("download_from_website");
        Intrinsics.checkNotNullExpressionValue(enabledConfig, "FirebaseRemoteConfig.get…EY_DOWNLOAD_FROM_WEBSITE)");
        // Same fallback pattern: an empty remote value falls back to the bundled
        // download_from_website string.
        if (TextUtils.isEmpty(enabledConfig)) {
            enabledConfig = AppHolder.instance.getContext().getString(R.string.download_from_website);
            Intrinsics.checkNotNullExpressionValue(enabledConfig, "BaseApp.ctx().getString(…ng.download_from_website)");
        }
        return enabledConfig;
    }

    public final String getDownloadAppName() {
        String enabledConfig = FirebaseRemoteConfig.getInstance().getString("download_app_name");
        Intrinsics.checkNotNullExpressionValue(enabledConfig, "FirebaseRemoteConfig.get…ng(KEY_DOWNLOAD_APP_NAME)");
        // An empty remote value falls back to the bundled download_app_name string.
        if (TextUtils.isEmpty(enabledConfig)) {
            enabledConfig = AppHolder.instance.getContext().getString(R.string.download_app_name);
            Intrinsics.checkNotNullExpressionValue(enabledConfig, "BaseApp.ctx().getString(…string.download_app_name)");
        }
        return enabledConfig;
    }

    public final String getGuideAlertDownloadPackageName() {
        // There is no fallback here, so an unset key returns an empty string.
        String packageName = FirebaseRemoteConfig.getInstance().getString("guide_alert_download_packageName");
        Intrinsics.checkNotNullExpressionValue(packageName, "FirebaseRemoteConfig.get…ERT_DOWNLOAD_PACKAGENAME)");
        return packageName;
    }

    public final String getGuideDownloadPackageName() {
        String packageName = FirebaseRemoteConfig.getInstance().getString("guide_download_packageName");
        Intrinsics.checkNotNullExpressionValue(packageName, "FirebaseRemoteConfig.get…IDE_DOWNLOAD_PACKAGENAME)");
        return packageName;
    }

    public final int getGuideDownloadShowNum() {
        // The long is narrowed to int, so out-of-range remote values wrap; for example, 4294967297
        // becomes 1. The default is 0.
        return (int) FirebaseRemoteConfig.getInstance().getLong("guide_download_show_num");
    }

    // Default values for the remote config keys
    public final Map<String, Object> getDefaultConfigs() {
        // The ad_drawer_config default is a JSON array with one entry. Its title comes from a
        // string resource, so this needs the app context to be available. Its icon is a drawable
        // name stored as text, not a resource id.
        return MapsKt.mapOf(new Pair<String, Object>("guide_download_enabled", false)
                , new Pair<String, Object>("guide_alert_download_enabled", false)
                , new Pair<String, Object>("just_support_facebook", "")
                , new Pair<String, Object>("download_from_website", "")
                , new Pair<String, Object>("download_app_name", "")
                , new Pair<String, Object>("guide_alert_download_packageName", "")
                , new Pair<String, Object>("guide_alert_download_title", "")
                , new Pair<String, Object>("guide_alert_download_content1", "")
                , new Pair<String, Object>("guide_alert_download_content2", "")
                , new Pair<String, Object>("guide_alert_download_color_button", "")
                , new Pair<String, Object>("guide_alert_download_color_start", "")
                , new Pair<String, Object>("guide_alert_download_color_end", "")
                , new Pair<String, Object>("guide_download_show_num", 0)
                , new Pair<String, Object>("guide_download_packageName", "")
                , new Pair<String, Object>("ad_drawer_config", "[" +
                        "    {" +
                        "        \"packageName\": \"com.example.video.downloader.facebook\"," +
                        "        \"title\": \"" + AppHolder.instance.getContext().getString(R.string.video_downloader_for_facebook) + "\"," +
                        "        \"icon\":\"R.drawable.drawer_fb\"" +
                        "    }" +
                        "]"
                        ));
    }

    public final String getAdDrawerConfig() {
        // Returns the raw JSON array text without parsing or validating it.
        String adDrawer = FirebaseRemoteConfig.getInstance().getString("ad_drawer_config");
        Intrinsics.checkNotNullExpressionValue(adDrawer, "FirebaseRemoteConfig.get…ing(KEY_AD_DRAWER_CONFIG)");
        return adDrawer;
    }

}
