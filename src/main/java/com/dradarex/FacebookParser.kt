/*
 * Builds video MediaItems from a Facebook page fetched with Jsoup, and leaves the page-specific
 * extraction to subclasses through extractVideos. fetchResources loads the page with the default
 * user agent and, if extraction throws, loads it again with the inherited cookies and
 * getUserAgent. Failures are turned into MediaLimitException or ContentNotFoundException by
 * phrases found in the first page's HTML. parseDocument is a fallback chain that subclasses can
 * call: redirect links, data-store JSON, photo permalinks that need a second fetch of the post
 * page, and finally a bare escaped https URL. Each path logs one parameter under the same
 * analytics event.
 */
package com.dradarex

import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.URLDecoder
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.apache.commons.text.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

abstract class FacebookParser(url: String) : ResourceDownloader(url) {

    @Throws(Throwable::class)
    override fun fetchResources(): List<MediaItem> {
        val connection: Connection = Jsoup.connect(urlWithoutScheme)
        connection.header("User-Agent", defaultUserAgent)
        // This first get sits outside the try, so a network failure here propagates unclassified
        // and no retry is made.
        val document: Document = connection.get()
        var videos: List<MediaItem>
        try {
            videos = extractVideos(document)
            val bundle = Bundle()
            bundle.putString("parse_directly", "parse_directly")
            FirebaseAnalytics.getInstance(AppHolder.instance.getContext())
                .logEvent(ANALYTICS_EVENT, bundle)
        } catch (e: Exception) {
            val htmlDoc: String = document.toString()
            val retry: Connection = Jsoup.connect(urlWithoutScheme)
            retry.header("User-Agent", getUserAgent())
            val cookies: Map<String, String> = this.cookies
            // The retry only happens when it would differ from the first request, either through
            // cookies or through a user agent overridden by a subclass; otherwise it posts
            // ParseFailedEvent and fails at once.
            if (cookies.isEmpty() && getUserAgent() == defaultUserAgent) {
                EventBus.getDefault()
                    .post(ParseFailedEvent(urlWithoutScheme, true, "Facebook"))
                val bundle = Bundle()
                bundle.putString("parse_without_cookie", "parse_without_cookie")
                FirebaseAnalytics.getInstance(AppHolder.instance.getContext())
                    .logEvent(ANALYTICS_EVENT, bundle)
                // Classification reads the first page's HTML, captured before any retry.
                throw this.classifyError(e, htmlDoc)
            } else {
                retry.cookies(cookies)
                val document2: Document = retry.get()
                videos = try {
                    extractVideos(document2)
                } catch (e2: Exception) {
                    val bundle = Bundle()
                    bundle.putString("parse_with_cookie_ex", "parse_with_cookie_ex")
                    FirebaseAnalytics.getInstance(AppHolder.instance.getContext())
                        .logEvent(ANALYTICS_EVENT, bundle)
                    // Still classified against the first page's HTML, not document2.
                    throw this.classifyError(e2, htmlDoc)
                }
                val bundle = Bundle()
                bundle.putString("parse_with_cookie", "parse_with_cookie")
                FirebaseAnalytics.getInstance(AppHolder.instance.getContext())
                    .logEvent(ANALYTICS_EVENT, bundle)
            }
        }
        // Every result is a video (media type 1), whichever path produced it.
        for (mediaInfo in videos) {
            mediaInfo.mediaType = 1
        }
        return videos
    }

    /**
     * Throwing here is what triggers the cookie retry in fetchResources.
     */
    @Throws(Exception::class)
    abstract fun extractVideos(document: Document): List<MediaItem>

    protected abstract val defaultUserAgent: String

    /**
     * Returns the default unless overridden; any override that differs from defaultUserAgent makes
     * fetchResources retry even without cookies.
     */
    protected open fun getUserAgent(): String {
        return defaultUserAgent
    }

    override val colorRes: Int
        get() = ColorIds.background_facebook

    protected abstract fun onError2(throwable: Throwable)

    /**
     * The two classified exceptions are rethrown to the caller, cast to RuntimeException; every
     * other throwable goes to onError2.
     */
    override fun onError(throwable: Throwable) {
        if (throwable is ContentNotFoundException || throwable is MediaLimitException) {
            throw throwable as RuntimeException
        }
        onError2(throwable)
    }

    /**
     * The log-in phrases are tested first, so a page containing both kinds of phrase gives
     * MediaLimitException; a page containing neither returns the original throwable unchanged.
     */
    protected fun classifyError(throwable: Throwable, htmlDoc: String): Throwable {
        var result: Throwable = throwable
        if (htmlDoc.contains("You must log in first") || htmlDoc.contains("You must log in to continue") || htmlDoc.contains(
                "Cadastre-se no Facebook ou faça login para continuar"
            )
            || htmlDoc.contains("Entre ou cadastre-se para visualizar") || htmlDoc.contains("Log In or Sign Up to View")
        ) {
            result = MediaLimitException(urlWithoutScheme, throwable)
        } else if (htmlDoc.contains("Content Not Found") || htmlDoc.contains("Conteúdo não encontrado") || htmlDoc.contains(
                "لم يتم العثور على المحتوى"
            ) || htmlDoc.contains("No se encontró el contenido")
        ) {
            result = ContentNotFoundException(urlWithoutScheme, throwable)
        }
        return result
    }

    /**
     * Tries the strategies in a fixed order and returns the first that yields media. The two photo
     * strategies fall through on null or an empty list, while the final escaped-URL search throws
     * NoMediaException when it finds nothing.
     */
    protected fun parseDocument(htmlString: String, document: Document): List<MediaItem>? {
        val redirectPosition: Int = htmlString.indexOf("<a href=\"/video_redirect/?", 0)
        if (redirectPosition != -1) {
            return parseRedirectVideos(redirectPosition, htmlString)
        }

        val match: List<MediaItem>? = parseJsonVideos(htmlString, document)
        if (match != null) {
            return match
        }

        var regex: Pattern = Pattern.compile(PATTERN_1)
        var matcher: Matcher = regex.matcher(htmlString)
        if (matcher.find() && matcher.groupCount() == 2) {
            val postUrl: String = "https://m.facebook.com" + StringEscapeUtils.unescapeJava(matcher.group(1)) + PATTERN_2 + matcher.group(2)
            val items: List<MediaItem>? = parseEscapedPhotoUrls(postUrl)
            if (!items.isNullOrEmpty()) {
                return items
            }
        }

        // Same as above for the unquoted-key form of the page data.
        regex = Pattern.compile(PATTERN_3)
        matcher = regex.matcher(htmlString)
        if (matcher.find() && matcher.groupCount() == 2) {
            val postUrl: String = "https://m.facebook.com" + StringEscapeUtils.unescapeJava(matcher.group(1)) + PATTERN_4 + matcher.group(2)
            val items: List<MediaItem>? = parsePhotoUrls(postUrl)
            if (!items.isNullOrEmpty()) {
                return items
            }
        }

        val mediaInfo = MediaItem()
        var src: String
        // Tries the triple-escaped form https:\\\/\\\/ before the double-escaped one. The URL ends
        // at the next &quot;, which must exist or substring throws.
        var startPosition: Int = htmlString.indexOf("https:\\\\\\/\\\\\\/", 0)
        if (startPosition != -1) {
            src = htmlString.substring(startPosition, htmlString.indexOf("&quot;", startPosition))
            src = StringEscapeUtils.unescapeHtml4(src)
            src = Regex("\\\\\\\\\\\\/").replace(src, "/")
            src = Regex("\\\\\\\\u0025").replace(src, "%")
            mediaInfo.setSource(SOURCE)
            mediaInfo.setUrl(src)
            return listOf(mediaInfo)
        }
        startPosition = htmlString.indexOf("https:\\\\/\\\\/", 0)
        if (startPosition == -1) {
            throw NoMediaException()
        }
        src = htmlString.substring(startPosition, htmlString.indexOf("&quot;", startPosition))
        src = StringEscapeUtils.unescapeHtml4(src)
        src = Regex("\\\\\\\\/").replace(src, "/")
        src = Regex("\\\\\\\\u0025").replace(src, "%")
        mediaInfo.setSource(SOURCE)
        mediaInfo.setUrl(src)
        return listOf(mediaInfo)
    }

    protected fun parseRedirectVideos(redirectPosition: Int, htmlString: String): MutableList<MediaItem> {
        var redirectPosition = redirectPosition
        val result: MutableList<MediaItem> = ArrayList<MediaItem>()
        // The loop ends when indexOf returns -1. Each URL lies between "src=" and the next "&amp;"
        // and is percent-decoded as UTF-8.
        while (redirectPosition > 0) {
            val start: Int = htmlString.indexOf("src=", redirectPosition)
            // The end is searched from the link start rather than from src=, so it relies on &amp;
            // coming after src= within the link.
            val end: Int = htmlString.indexOf("&amp;", redirectPosition)
            val url: String = htmlString.substring(start + 4, end)
            val mediaInfo = MediaItem()
            mediaInfo.setSource(SOURCE)
            mediaInfo.setUrl(URLDecoder.decode(url, "UTF-8"))
            result.add(mediaInfo)
            redirectPosition = htmlString.indexOf("<a href=\"/video_redirect/?", end)
        }
        return result
    }

    /**
     * Scans from index for data-store attributes, recursing past those without ".mp4". On the
     * first with ".mp4" it adds the unescaped JSON and returns its end index, so it adds at most
     * one entry per call; it returns -1 when none is found.
     */
    protected fun findVideoJsons(htmlString: String, index: Int, output: MutableList<String?>): Int {
        val position: Int = htmlString.indexOf("data-store=\"{", index)
        if (position != -1) {
            // The JSON spans from after the opening quote to the brace before the next }"
            // sequence. For example, data-store="{&quot;src&quot;:&quot;a.mp4&quot;}" yields
            // {"src":"a.mp4"} after HTML unescaping.
            val start: Int = htmlString.indexOf("\"{", position) + 1
            val end: Int = htmlString.indexOf("}\"", start)
            val match: String = htmlString.substring(start, end + 1)
            if (match.contains(".mp4")) {
                output.add(StringEscapeUtils.unescapeHtml4(match))
                return end
            } else {
                return findVideoJsons(htmlString, end, output)
            }
        }
        return -1
    }

    /**
     * Returns null when no data-store JSON holds ".mp4", which lets parseDocument move on; a JSON
     * without a "src" key makes getString throw.
     */
    protected fun parseJsonVideos(htmlString: String, document: Document): List<MediaItem>? {
        val allVideoJson: MutableList<String?> = ArrayList<String?>()
        findVideoJsons(htmlString, 0, allVideoJson)
        if (allVideoJson.isNotEmpty()) {
            val match = ArrayList<MediaItem>()
            for (json in allVideoJson) {
                // The title is the whole page text cut to 80 characters and is only used when
                // there is a single entry.
                val escapedTitle: String = StringEscapeUtils.unescapeJava(PageText.truncate(document.text(), 80))
                val mediaInfo = MediaItem()
                match.add(mediaInfo)
                val jsonObject = JSONObject(json)
                val url: String = jsonObject.getString("src")
                mediaInfo.setUrl(url)
                // A lone video is named after the page text; otherwise each item gets SOURCE and a
                // multi_videos event is tracked.
                if (allVideoJson.size == 1) {
                    mediaInfo.setSource(escapedTitle)
                } else {
                    mediaInfo.setSource(SOURCE)
                    AdTracker.trackEvent(
                        "multi_videos",
                        mapOf(Pair<String, String>("url", this.urlWithoutScheme))
                    )
                }
            }
            return match
        }
        return null
    }

    // Strips the surrounding quotes of a JSON value and unescapes it; "null" gives null
    private fun unquote(input: String): String? {
        var result: String? = null
        if ("null" != input) {
            result = StringEscapeUtils.unescapeJava(input.substring(1, input.length - 1))
        }
        return result
    }

    /**
     * Fetches the post page with the default user agent and the inherited cookies, then reads each
     * playable_url pair matched by PATTERN_5. Any exception is recorded to Crashlytics and gives
     * null, so parseDocument falls through to its next strategy.
     */
    protected fun parseEscapedPhotoUrls(postUrl: String): List<MediaItem>? {
        try {
            // Load the post page and collect its playable video URLs
            val connection: Connection = Jsoup.connect(postUrl)
            connection.header("User-Agent", defaultUserAgent)
            connection.cookies(cookies)
            val html: String = connection.get().body().toString()
            val pattern: Pattern = Pattern.compile(PATTERN_5)
            val matcher: Matcher = pattern.matcher(html)
            val result = ArrayList<MediaItem>()
            while (matcher.find()) {
                val playableUrl: String? = unquote(matcher.group(1))
                val playableUrlHd: String? = unquote(matcher.group(2))
                // A pair where both values are null or empty yields no item.
                if (TextUtils.isEmpty(playableUrl) && TextUtils.isEmpty(playableUrlHd)) {
                    continue
                }
                val mediaInfo = MediaItem()
                // The millisecond suffix is read per item, so items built within the same
                // millisecond share a name.
                mediaInfo.setSource(SOURCE + "_" + System.currentTimeMillis())
                // The HD URL is preferred and the plain one is used only when HD is empty or null.
                if (!TextUtils.isEmpty(playableUrlHd)) {
                    mediaInfo.setUrl(playableUrlHd)
                } else {
                    mediaInfo.setUrl(playableUrl)
                }
                result.add(mediaInfo)
            }
            // This event is logged even when no pair matched and the list is empty.
            val bundle = Bundle()
            bundle.putString("parse_from_photo", "parse_from_photo")
            FirebaseAnalytics.getInstance(AppHolder.instance.getContext())
                .logEvent(ANALYTICS_EVENT, bundle)
            return result
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(EmptyUrlException(postUrl, e))
        }
        return null
    }

    /**
     * Same as parseEscapedPhotoUrls, but uses PATTERN_6, which matches keys written without
     * quotes.
     */
    protected fun parsePhotoUrls(postUrl: String): List<MediaItem>? {
        try {
            // Load the post page and collect its playable video URLs
            val connection: Connection = Jsoup.connect(postUrl)
            connection.header("User-Agent", defaultUserAgent)
            connection.cookies(cookies)
            val html: String = connection.get().body().toString()
            val pattern: Pattern = Pattern.compile(PATTERN_6)
            val matcher: Matcher = pattern.matcher(html)
            val result = ArrayList<MediaItem>()
            while (matcher.find()) {
                val playableUrl: String? = unquote(matcher.group(1))
                val playableUrlHd: String? = unquote(matcher.group(2))
                if (TextUtils.isEmpty(playableUrl) && TextUtils.isEmpty(playableUrlHd)) {
                    continue
                }
                val mediaInfo = MediaItem()
                mediaInfo.setSource(SOURCE + "_" + System.currentTimeMillis())
                if (!TextUtils.isEmpty(playableUrlHd)) {
                    mediaInfo.setUrl(playableUrlHd)
                } else {
                    mediaInfo.setUrl(playableUrl)
                }
                result.add(mediaInfo)
            }
            val bundle = Bundle()
            bundle.putString("parse_from_photo", "parse_from_photo")
            FirebaseAnalytics.getInstance(AppHolder.instance.getContext())
                .logEvent(ANALYTICS_EVENT, bundle)
            return result
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(EmptyUrlException(postUrl, e))
        }
        return null
    }

    override val folderName: String
        get() = SOURCE

    companion object {
        private const val ANALYTICS_EVENT: String = "facebook_parse"
        private const val SOURCE: String = "Facebook"
        /**
         * Group 1 is the permalink path, unescaped as a Java string, and group 2 is the text after
         * targetPhoto up to the next }], which is appended after PATTERN_2.
         */
        private const val PATTERN_1: String = "\"permalink\":\"(.*?)\",\"setToken\":\".*?\",\"targetPhoto\":(.*?)\\}]"
        private const val PATTERN_2: String = "?photo_id="
        private const val PATTERN_3: String = "permalink:\"(.*?)\",setToken:\".*?\",targetPhoto:(.*?)\\}]"
        private const val PATTERN_4: String = "?photo_id="
        /**
         * Each group captures a raw JSON value, either a quoted string or null, which unquote then
         * handles.
         */
        private const val PATTERN_5: String =
            "\"playable_url\":(.*?),\"playable_url_hd\":(.*?),\"owner\""
        private const val PATTERN_6: String =
            "playable_url:(.*?),playable_url_hd:(.*?),owner"
    }
}
