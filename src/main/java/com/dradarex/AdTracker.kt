package com.dradarex

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs named events to Firebase Analytics. */
class AdTracker {

    fun trackEvent(event: String) {
        trackEvent(event, emptyMap())
    }

    fun trackEvent(event: String, params: Map<String, String>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        FirebaseAnalytics.getInstance(AppHolder.context).logEvent(event, bundle)
    }

    companion object {
        @JvmField
        val instance = AdTracker()

        fun trackEvent(event: String) = instance.trackEvent(event)

        fun trackEvent(event: String, params: Map<String, String>) = instance.trackEvent(event, params)

        fun logEvent(event: String) = instance.trackEvent(event)
    }
}
