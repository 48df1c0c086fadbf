/*
 * Inflates the native-ad layout into a caller's container for a Fragment and fills it from a
 * UnifiedNativeAd. The asset views are registered on the UnifiedNativeAdView first, and then the
 * text and icon are bound. Listeners for media sizing come next, and setNativeAd hands the ad to
 * the view before it joins the container. The Boolean result tells the caller whether anything was
 * added.
 */
package com.garlabex.genera_base.ad

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dradarex.DimenUtil
import com.dradarex.LayoutIds
import com.dradarex.ViewIds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

object FragmentNativeAdBinder {
    /**
     * When nativeAd is null this returns false and leaves the container untouched. Otherwise it
     * adds one full-size ad view and returns true, and calling it again adds a second view.
     */
    fun inflateNativeAd(fragment: Fragment, container: ViewGroup, nativeAd: UnifiedNativeAd?): Boolean {
        if (nativeAd != null) {
            val nativeAdView = fragment.layoutInflater.inflate(LayoutIds.layout_ad_native_dialog, container, false) as UnifiedNativeAdView
            // Each asset view is assigned before setNativeAd is called, so the SDK knows which
            // view holds which asset.
            nativeAdView.mediaView = nativeAdView.findViewById(ViewIds.ad_media)
            nativeAdView.headlineView = nativeAdView.findViewById(ViewIds.ad_headline)
            nativeAdView.bodyView = nativeAdView.findViewById(ViewIds.ad_body)
            nativeAdView.callToActionView = nativeAdView.findViewById(ViewIds.ad_call_to_action)
            nativeAdView.iconView = nativeAdView.findViewById(ViewIds.ad_app_icon)

            (nativeAdView.headlineView as TextView).text = nativeAd.headline

            // A missing body or call to action is set INVISIBLE, which keeps its layout space. A
            // missing icon below uses GONE, which gives its space up.
            if (nativeAd.body == null) {
                nativeAdView.bodyView.visibility = View.INVISIBLE
            } else {
                nativeAdView.bodyView.visibility = View.VISIBLE
                (nativeAdView.bodyView as TextView).text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                nativeAdView.callToActionView.visibility = View.INVISIBLE
            } else {
                nativeAdView.callToActionView.visibility = View.VISIBLE
                (nativeAdView.callToActionView as TextView).text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                nativeAdView.iconView.visibility = android.view.View.GONE
            } else {
                (nativeAdView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                nativeAdView.iconView.visibility = android.view.View.VISIBLE
            }

            // Any ImageView placed inside the media view gets adjustViewBounds, so its bounds
            // follow the aspect ratio of its drawable.
            nativeAdView.mediaView.setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: android.view.View, child: android.view.View) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: android.view.View, child: android.view.View) {
                }
            })

            // Unlike NativeDialogAdHelper, this listener stays registered until the media view reaches
            // 280dp. If it never does, the listener keeps running on every layout pass.
            nativeAdView.mediaView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Cap the media view height at 280dp once it reaches it
                    if (nativeAdView.mediaView.height >= DimenUtil.dp(280f)) {
                        // The listener is removed before the height is changed, so the layout pass
                        // triggered by requestLayout does not run this check again.
                        nativeAdView.mediaView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        nativeAdView.mediaView.layoutParams.height = DimenUtil.dp(280f)
                        nativeAdView.mediaView.requestLayout()
                    }
                }
            })

            // This is called only after every asset is bound and the listeners are attached, and
            // before the view is added to the container.
            nativeAdView.setNativeAd(nativeAd)
            // MATCH_PARENT in both directions makes the ad fill the whole container.
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(nativeAdView, layoutParams)
            return true
        }
        return false
    }
}
