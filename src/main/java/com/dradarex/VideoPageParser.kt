/*
 * Turns a fetched page into one media item. The thumbnail comes from the og:image meta tag and the
 * description is the body text truncated to 80. The video URL is scraped from the raw HTML after
 * the "videoData:" marker. If no source key is found, it falls back to parseDocument, and errors
 * are rethrown as VideoParseException.
 */
package com.dradarex

import org.jsoup.nodes.Document

class VideoPageParser(url: String) : FacebookParser(url) {

    override fun onError2(e: Throwable) {
        throw VideoParseException(urlWithoutScheme, e)
    }

    override fun extractVideos(doc: Document): List<MediaItem> {
        val mg = MediaItem().apply {
            val head = doc.head()
            // get item with property 'og:image'
            val ogImages = head.getElementsByAttributeValue("property", "og:image")
            if (ogImages.isNotEmpty()) {
                val ogImage = ogImages[0].attr("content")
                thumbnail = PageText.unescape(ogImage)
            }
            description = PageText.truncate(doc.body().text(), 80)
        }
        val html = doc.toString()
        // If the marker is missing, pos is -1, which indexOf treats as 0, so the whole page is
        // searched.
        val pos = html.indexOf("videoData:")
        // Keys are tried in the order hd_src, hd_src_no_ratelimit, sd_src, sd_src_no_ratelimit,
        // and the first one found wins.
        var pos2 = html.indexOf("hd_src:", pos)
        if (pos2 == -1) {
            pos2 = html.indexOf("hd_src_no_ratelimit:", pos)
            if (pos2 == -1) pos2 = html.indexOf("sd_src:", pos)
            if (pos2 == -1) pos2 = html.indexOf("sd_src_no_ratelimit:", pos)
        }
        return if (pos2 != -1) {
            // The URL is the text between the first double quote after the key and the next one,
            // so hd_src:"abc" gives abc, with no unescaping.
            val start = html.indexOf("\"", pos2) + 1
            val end = html.indexOf("\"", start)
            val videoUrl = html.substring(start, end)
            mg.videoUrl = videoUrl
            listOf(mg)
        } else parseDocument(html, doc)!!
    }

    override val defaultUserAgent: String
        get() = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36"

    /**
     * This mobile webview string is returned by getUserAgent, while defaultUserAgent above is a
     * desktop string.
     */
    override fun getUserAgent(): String {
        return "Mozilla/5.0 (Linux; Android 7.1.2; Nexus 5 Build/NJH47F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.78 Mobile Safari/537.36"
    }

}
