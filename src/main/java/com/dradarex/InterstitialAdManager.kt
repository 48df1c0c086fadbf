/*
 * Keeps one interstitial ad per ad unit id and shows it only while that id's show count is below
 * AdConfig.maxClickNum. The AdCache base gets an InterstitialLoader for each id through
 * createLoader, and the loader puts a ready ad into the shared adViews map in onAdLoaded.
 * showAdOrLaunch attaches an Intent to the ad's listener so that closing the ad opens that screen.
 * If there is no cached ad or the cap is reached, it starts the Intent at once instead. The loader
 * retries a failed load three times, and each click either requests the next ad or posts
 * AdRemovedEvent once the click cap is reached.
 */
package com.dradarex

import android.content.Intent
import com.garlabex.genera_base.base.AdConfig
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import org.greenrobot.eventbus.EventBus

object InterstitialAdManager : AdCache<InterstitialAd, InterstitialAdManager.InterstitialLoader>() {

    override fun createLoader(adId: String, adViews: MutableMap<String, InterstitialAd?>): InterstitialLoader {
        return InterstitialLoader(adId, adViews)
    }

    fun showAd(adIds: String) {
        // The show count is checked against maxClickNum, the same limit used for clicks, and once
        // it is reached nothing is shown.
        if (AdFrequency.getShowCount(adIds) >= AdConfig.maxClickNum) return
        getAdFromCache(adIds)?.show()
    }

    fun showAdOrLaunch(adId: String, intent: Intent) {
        val ad = getAdFromCache(adId)
        if (ad == null) {
            AppHolder.currentActivity.startActivity(intent)
            return
        } else {
            if (AdFrequency.getShowCount(adId) >= AdConfig.maxClickNum) {
                AppHolder.currentActivity.startActivity(intent)
                return
            }
            // The cast relies on the listener that loadAd installs, which is an IntentAdListener,
            // and any other listener type would throw here.
            val adListener = ad.adListener as IntentAdListener
            adListener.intent = intent
            ad.show()
        }
        return
    }

    class InterstitialLoader internal constructor(private val adId: String, private val adViews: MutableMap<String, InterstitialAd?>) : AdUnitLoader<InterstitialAd>(adId, adViews) {

        /**
         * Counts consecutive failures of the current ad and is set back to 0 when a new load
         * starts or a load succeeds.
         */
        private var failureCount: Int = 0

        /**
         * Holds the newest ad created by loadAd, so onAdFailedToLoad can tell it apart from older
         * ads.
         */
        private var ad: InterstitialAd? = null

        override fun isMaxFailuresReached(): Boolean {
            return failureCount >= 3
        }

        override fun isLoaded(): Boolean {
            val ad = adViews[adId]
            return ad?.isLoaded ?: false
        }

        override fun isLoading(): Boolean {
            val ad = adViews[adId]
            return ad?.isLoading ?: false
        }

        override fun resetAd(force: Boolean) {
            synchronized(this) {
                val ad = adViews[adId]
                // Only an entry that is not loaded is cleared, so a ready ad survives the reset,
                // and the shared lock keeps this from racing with onAdLoaded.
                if (ad != null && !ad.isLoaded) {
                    adViews[adId] = null
                }
            }
            super.resetAd(force)
        }

        override fun loadAd() {
            val ad = InterstitialAd(AppHolder.currentActivity)
            ad.adUnitId = adId
            ad.adListener = object : IntentAdListener() {
                override fun onAdClosed() {
                    Logger2.log("InterstitialAd onAdClosed")
                    EventBus.getDefault().post(AdClosedEvent())
                    intent?.let {
                        AppHolder.currentActivity.startActivity(it)
                    }
                    // Clearing the intent stops a later close from starting the same screen again.
                    intent = null
                }

                override fun onAdLoaded() {
                    synchronized(this@InterstitialLoader) {
                        Logger2.log("InterstitialAd onAdLoaded")
                        failureCount = 0
                        // The ad enters the shared map only after it has loaded, under the same
                        // lock that resetAd uses.
                        adViews[adId] = ad
                    }
                }

                override fun onAdFailedToLoad(errorCode: LoadAdError?) {
                    // A failure from an ad that loadAd has since replaced is only logged and never
                    // retried.
                    if (this@InterstitialLoader.ad != ad) {
                        Logger2.log("InterstitialAd onAdFailedToLoad not currentAd")
                    } else if (failureCount++ < 3) {
                        ad.loadAd(AdRequest.Builder().build())
                        Logger2.log("InterstitialAd onAdFailedToLoad:${errorCode?.message}:${errorCode?.code} loadAd")
                    }
                    Logger2.log("InterstitialAd onAdFailedToLoad adFailureNum:$failureCount")
                }

                override fun onAdOpened() {
                    // Each opening is counted here, and this count feeds the cap in showAd and
                    // showAdOrLaunch.
                    AdFrequency.recordShow(adId)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    AdTracker.instance.trackEvent("ad_video_clicked")
                    AdFrequency.recordClick(adId)
                    if (AdFrequency.getClickCount(adId) >= AdConfig.maxClickNum) {
                        // click limit reached: report the ad as removed instead of loading the next one
                        EventBus.getDefault().post(AdRemovedEvent(adId))
                    } else {
                        loadNextAd()
                    }
                }
            }
            // The counter is reset before the request, so every new ad gets its full set of
            // retries.
            failureCount = 0
            ad.loadAd(AdRequest.Builder().build())
            Logger2.log("InterstitialAd loadAd")
            this.ad = ad
        }

        override fun getAdViews(): MutableMap<String, InterstitialAd?> {
            return adViews
        }

        override fun getAdId(): String {
            return adId
        }

    }

}
