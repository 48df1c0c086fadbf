/*
 * Shows a native ad, taken from a shared cache, as a pause view inside a container that the caller
 * supplies. isAdReady checks the cache and starts a load on a miss. showPauseAd never loads; it
 * only uses an ad already cached, so callers poll isAdReady first. showPauseAd inflates the
 * layout, binds each asset view to the ad's fields, attaches the nested listeners and adds the
 * result to the container. The three nested classes handle what happens afterwards: hiding on
 * close, image bounds inside the media view, and a cap on the media height after layout.
 */
package com.garlabex.genera_base.ad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.dradarex.AppHolder
import com.dradarex.AdIds
import com.dradarex.AdUnitIds
import com.dradarex.DimenUtil
import com.dradarex.LayoutIds
import com.dradarex.NativeAdCache
import com.dradarex.ViewAnimator
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

object NativeAdHelper {

    /**
     * A false result is not final, because the miss also asks the cache to load this unit. A later
     * call can then return true.
     */
    fun isAdReady(): Boolean {

        val ad = NativeAdCache.instance.get<UnifiedNativeAd>(AdUnitIds.getNativeAdUnitId())

        if (ad == null) {

            NativeAdCache.instance.load(AdUnitIds.getNativeAdUnitId())

            return false
        }

        return true
    }

    fun showPauseAd(container: ViewGroup, sizeType: Int): Boolean {

        val ad = NativeAdCache.instance.get<UnifiedNativeAd>(AdUnitIds.getNativeAdUnitId())

        if (ad == null) {

            return false
        }

        // The container is passed only so the root gets layout params; attachToRoot is false, and
        // the view is added further down with its own params.
        val pauseView = LayoutInflater.from(AppHolder.context).inflate(LayoutIds.layout_ad_native_pause, container, false)
        val adView = pauseView.findViewById(AdIds.adView) as UnifiedNativeAdView
        val mediaView = adView.findViewById(AdIds.ad_media) as MediaView
        val headlineView = adView.findViewById<View>(AdIds.ad_headline)
        val bodyView = adView.findViewById<View>(AdIds.ad_body)
        val callToActionView = adView.findViewById<View>(AdIds.ad_call_to_action)
        val iconView = adView.findViewById<View>(AdIds.ad_app_icon)

        // Each asset view is registered on the ad view before setNativeAd is called further down,
        // so the SDK can link it to the ad.
        adView.setMediaView(mediaView)
        adView.setHeadlineView(headlineView)
        adView.setBodyView(bodyView)
        adView.setCallToActionView(callToActionView)
        adView.setIconView(iconView)

        (adView.headlineView as TextView).text = ad.headline

        // A missing body or call to action is made INVISIBLE and keeps its space, while a missing
        // icon is made GONE and collapses.
        if (ad.body == null) {

            adView.bodyView!!.visibility = View.INVISIBLE

        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = ad.body
        }

        if (ad.callToAction == null) {

            adView.callToActionView!!.visibility = View.INVISIBLE

        } else {

            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = ad.callToAction
        }

        if (ad.icon == null) {

            adView.iconView!!.visibility = View.GONE

        } else {

            (adView.iconView as ImageView).setImageDrawable(ad.icon.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }

        // Both listeners are attached before setNativeAd, so image children that the media view
        // gains are already covered.
        adView.mediaView.setOnHierarchyChangeListener(ImageBoundsListener())

        // set media size
        adView.mediaView.viewTreeObserver.addOnGlobalLayoutListener(MediaSizeListener(sizeType, adView))

        adView.setNativeAd(ad)

        // The width is fixed at DimenUtil.dp(296f) and the height follows the content.
        container.addView(pauseView, ViewGroup.LayoutParams(DimenUtil.dp(296f), ViewGroup.LayoutParams.WRAP_CONTENT))

        val closeButton = pauseView.findViewById<View>(AdIds.close_button)

        // Closing only hides pauseView through ViewAnimator; it is not removed from the container
        // here.
        closeButton.setOnClickListener(CloseClickListener(pauseView))

        return true
    }

    class CloseClickListener(val pauseView: View) : View.OnClickListener {

        override fun onClick(v: View?) {

            ViewAnimator.hide(pauseView)
        }
    }

    /**
     * Makes any ImageView placed in the media view keep its aspect ratio when scaled.
     */
    class ImageBoundsListener : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            if (child is ImageView) {
                child.adjustViewBounds = true
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            // do nothing
        }
    }

    /**
     * Caps the media view's height on each global layout, and the listener stays registered. With
     * sizeType 2, a height at or above the 150 cap is set to exactly the cap and layout is
     * requested again; a shorter media view is left alone.
     */
    class MediaSizeListener(val sizeType: Int, val adView: UnifiedNativeAdView) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // size type 2 caps the media height at 150dp, any other at 280dp
            if (sizeType == 2) {
                if (adView.mediaView.height >= DimenUtil.dp(150f)) {
                    adView.mediaView.layoutParams.height = DimenUtil.dp(150f)
                    adView.mediaView.requestLayout()
                }
            } else {
                if (adView.mediaView.height >= DimenUtil.dp(280f)) {
                    adView.mediaView.layoutParams.height = DimenUtil.dp(280f)
                    adView.mediaView.requestLayout()
                }
            }
        }
    }

}
