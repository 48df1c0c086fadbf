package com.dradarex

import com.garlabex.genera_base.base.AdConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.greenrobot.eventbus.EventBus

/**
 * The last loaded native ad per ad unit. A finished load posts AdLoadedEvent(unit); once the
 * unit's click limit is reached its ad is dropped and AdRemovedEvent(unit) is posted.
 */
object NativeAdCache {
    private val ads = HashMap<String, UnifiedNativeAd>()
    private val loading = HashSet<String>()

    val instance: NativeAdCache
        get() = this

    @Suppress("UNCHECKED_CAST")
    fun <T> get(adId: String): T? = ads[adId] as T?

    /** The unit's ad; without one a load starts, and AdLoadedEvent(unit) tells when it is there. */
    fun getAd(adId: String): Any? {
        val ad = ads[adId]
        if (ad == null) {
            load(adId)
        }
        return ad
    }

    /** Starts loading an ad for the unit unless a load for it is already running. */
    fun load(adId: String) {
        if (!loading.add(adId)) {
            return
        }
        AdLoader.Builder(AppHolder.context, adId)
                .forUnifiedNativeAd { ad ->
                    loading.remove(adId)
                    ads[adId] = ad
                    EventBus.getDefault().post(AdLoadedEvent(adId))
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError?) {
                        loading.remove(adId)
                    }

                    override fun onAdClicked() {
                        AdFrequency.recordClick(adId)
                        if (AdFrequency.getClickCount(adId) >= AdConfig.maxClickNum) {
                            ads.remove(adId)
                            EventBus.getDefault().post(AdRemovedEvent(adId))
                        }
                    }
                })
                .build()
                .loadAd(AdRequest.Builder().build())
    }

    fun loadAd(adId: String) = load(adId)
}
