package com.dradarex

import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import org.greenrobot.eventbus.EventBus

/**
 * One banner per ad unit. The first call for a unit starts its load, which posts
 * AdLoadedEvent(unit) when done; a loaded banner is moved into the container it is asked for.
 */
object BannerAdManager {
    private val banners = HashMap<String, AdView>()
    private val loaded = HashSet<String>()

    fun getBannerView(container: LinearLayout?, params: LinearLayout.LayoutParams, adId: String) {
        val banner = banners[adId] ?: loadBanner(adId)
        if (container == null || !loaded.contains(adId) || banner.parent === container) {
            return
        }
        (banner.parent as? ViewGroup)?.removeView(banner)
        container.addView(banner, params)
    }

    fun attachAd(container: LinearLayout?, params: LinearLayout.LayoutParams, adId: String) {
        getBannerView(container, params, adId)
    }

    private fun loadBanner(adId: String): AdView {
        val banner = AdView(AppHolder.context)
        banners[adId] = banner
        banner.id = ViewIds.ad_banner
        banner.adSize = AdSize.BANNER
        banner.adUnitId = adId
        banner.adListener = object : AdListener() {
            override fun onAdLoaded() {
                loaded.add(adId)
                EventBus.getDefault().post(AdLoadedEvent(adId))
            }

            override fun onAdFailedToLoad(error: LoadAdError?) {
                // a later call for this unit starts a new banner
                banners.remove(adId)
            }
        }
        banner.loadAd(AdRequest.Builder().build())
        return banner
    }
}
