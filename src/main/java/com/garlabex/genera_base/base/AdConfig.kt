/*
 * Wraps Firebase Remote Config for ad and UI switches. fetchRemoteConfig should run first: it
 * applies fetch settings, installs in-code defaults merged with defaults from a routed business
 * service, then fetches and activates. On success it posts RemoteConfigFetchedEvent. The getters
 * read the singleton on every access, so each returns a default until fetched values are
 * activated, and each reflects new values after activation without any caching here.
 */
package com.garlabex.genera_base.base

import com.alibaba.android.arouter.launcher.ARouter
import com.dradarex.AppSettings
import com.dradarex.Logger2
import com.dradarex.RemoteConfigFetchedEvent
import com.garlabex.genera_base.router.DiffBusinessServiceBase
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.greenrobot.eventbus.EventBus

object AdConfig {

    // 获取值
    val isWhenToEmptyOnce: Boolean
        get() {
            // The one key drives two flags: 1 makes only isWhenToEmptyOnce true, 2 makes only
            // isWhenToEmptyTwice true, and the default 0 leaves both false. The Long is narrowed
            // to Int before comparing.
            val value: Int = FirebaseRemoteConfig.getInstance().getLong("ad_when_to_empty").toInt()
            return 1 == value
        }

    val isWhenToEmptyTwice: Boolean
        get() {
            val value: Int = FirebaseRemoteConfig.getInstance().getLong("ad_when_to_empty").toInt()
            return 2 == value
        }

    val chosenOne: Int
        get() {
            // Defaults to 100 via the map in fetchRemoteConfig; values beyond Int range wrap when
            // narrowed.
            val value: Long = FirebaseRemoteConfig.getInstance().getLong("chosen_one")
            return value.toInt()
        }

    val maxClickNum: Int
        get() {
            val value: Long = FirebaseRemoteConfig.getInstance().getLong("max_click_num")
            return value.toInt()
        }

    fun fetchRemoteConfig() {
        // In debug builds only, it forces a fresh installation token, and the result is used just
        // for a log line.
        if (AppSettings.isDebug()) {
            FirebaseInstallations.getInstance().getToken(true)
                    .addOnCompleteListener(InstallationTokenLogger)
        }

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val builder = FirebaseRemoteConfigSettings.Builder()
        if (AppSettings.isDebug()) {
            // A zero minimum interval lets debug builds fetch on every call instead of being
            // throttled.
            builder.setMinimumFetchIntervalInSeconds(0)
        }
        val settings = builder.build()
        // The returned task is not awaited, so the fetch below starts without waiting for these
        // settings to apply.
        remoteConfig.setConfigSettingsAsync(settings)

        // Mutable so the business service's defaults can be merged in before they are installed.
        val defaults = mutableMapOf<String, Any>(
                // Ad Config
                "ad_splash_count" to 1,
                "ad_coffee_enabled" to false,
                "ad_native_dialog_enabled" to false,
                "ad_browser_large_banner_enabled" to false,
                "ad_splash_native_bigger" to false,

                "ad_splash_duration" to 4000L,
                "chosen_one" to 100L,
                "max_click_num" to 100,
                "ad_splash_video_muted" to false,
                "ad_how_to_use_enabled" to false,
                "ad_quit_enabled" to false,
                "ad_when_to_empty" to 0,
                "rate_text_change" to false,
                "tutorial_native_ad_enabled" to false,
                "browser_native_ad_enabled" to false,

                "tutorial_button_larger" to false)

        // The cast requires the route to yield a non-null DiffBusinessServiceBase; anything else
        // throws here, before any defaults or fetch are applied.
        val service = ARouter.getInstance().build("/home/business_supported")
                .navigation() as DiffBusinessServiceBase
        service.getRemoteConfigDefaults()?.let {
            // putAll overwrites matching keys, so a service entry "ad_splash_count" to 3 replaces
            // the 1 above.
            defaults.putAll(it)
        }

        remoteConfig.setDefaultsAsync(defaults)

        // The fetch reuses cached values younger than this many seconds: always refetched in
        // debug, at most hourly otherwise.
        val interval = (if (AppSettings.isDebug()) 0 else 3600).toLong()
        remoteConfig.fetch(interval).addOnCompleteListener {
            // A failed fetch posts no event and activates nothing, so the getters keep serving
            // previously active or default values.
            if (it.isSuccessful) {
                remoteConfig.activate()
                EventBus.getDefault().post(RemoteConfigFetchedEvent())
            }
        }
    }

    val splashAdCount: Int
        get() = if (AppSettings.isDebug())
            100
        else
            FirebaseRemoteConfig.getInstance().getLong("ad_splash_count").toInt()


    val isHowToUseEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("ad_how_to_use_enabled")

    val isNativeDialogEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("ad_native_dialog_enabled")

    val isBrowserNativeAdEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("browser_native_ad_enabled")

    val isQuitEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("ad_quit_enabled")

    val isBrowserLargeBannerEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("ad_browser_large_banner_enabled")

    val isRateTextChangeEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("rate_text_change")

    val isTutorialNativeAdEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean("tutorial_native_ad_enabled")

    /**
     * Attached only in debug builds; it logs the outcome without using the token itself.
     */
    private object InstallationTokenLogger : OnCompleteListener<InstallationTokenResult> {
        public override fun onComplete(task: Task<InstallationTokenResult>) {
            if (task.isSuccessful) {
                Logger2.tag("Installations").d("Installation auth token received")
            } else {
                Logger2.tag("Installations").d("Unable to get Installation auth token")
            }
        }
    }
}
