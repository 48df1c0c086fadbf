package com.dradarex

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Records, with a failed parse, which cookies the request had and how the page began. */
object CookieReporter {
    fun logCookies(page: String, parser: ResourceDownloader) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("error_url", parser.urlWithoutScheme)
        crashlytics.setCustomKey("cookies", parser.cookies.keys.joinToString(","))
        crashlytics.setCustomKey("page", page.take(1000))
    }
}
