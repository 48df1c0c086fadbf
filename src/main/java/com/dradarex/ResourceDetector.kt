/*
 * Finds downloadable media, app packages, archives and documents among the resource URLs a WebView
 * loads, and groups them by the page that loaded them. onPageDetect takes each loaded URL, gives a
 * routed business service the first chance to handle it, and otherwise passes it to
 * handleResource. handleResource classifies the URL by file extension, records matches through
 * addResource and queues a SizeFetchTask on a cached thread pool. That task fills in the size with
 * a HEAD request via fetchContentLength. EventBus events tell listeners when the page changes, a
 * resource is added or a size arrives.
 */
package com.dradarex

import android.content.Context
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.garlabex.genera_parser.router.DiffBusinessService
import org.greenrobot.eventbus.EventBus
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.Executors

/**
 * 深挖网页上可见的资源
 */
object ResourceDetector {

    /**
     * WebView URL of the last page seen; when it changes, listeners are told to clear their lists.
     */
    private var lastPageUrl: String? = null
    private val executor = Executors.newCachedThreadPool()
    /**
     * Keyed by page URL; the map is synchronized, but the lists inside are plain and are edited by
     * addResource, while background tasks update the size fields of the entries.
     */
    val detectedResources = Collections.synchronizedMap(mutableMapOf<String, MutableList<DetectedResource>>())

    val viewedResourcesSummary = Collections.synchronizedMap(mutableMapOf<String, Any>())

    /**
     * Sends HEAD requests and follows up to five hops in total, with redirects and thrown
     * exceptions both counting; returns Long.MAX_VALUE when the limit runs out.
     */
    fun fetchContentLength(url: String): Long {
        var currentUrl: URL? = null
        var httpURLConnection: HttpURLConnection? = null
        var i = 0
        while (i < 5) {
            try {
                if (currentUrl == null) {
                    currentUrl = URL(url)
                }
                httpURLConnection = currentUrl.openConnection() as HttpURLConnection
                httpURLConnection.connectTimeout = 30000
                httpURLConnection.readTimeout = 30000
                httpURLConnection.requestMethod = "HEAD"
                val responseCode = httpURLConnection.responseCode
                // Any status other than 301, 302, 303 or 307 ends the loop and reports the
                // Content-Length header as given.
                if (responseCode != 307 && responseCode != 301 && responseCode != 302 && responseCode != 303) {
                    return httpURLConnection.contentLength.toLong()
                }
                // Location is resolved against the current URL, so a relative redirect such as
                // "/a.mp4" keeps the previous host.
                currentUrl = URL(currentUrl, httpURLConnection.getHeaderField("Location"))
                i++
            } catch (e: Exception) {
                e.printStackTrace()
                // failed attempts count towards the limit as well
                i++
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect()
                }
            }
        }
        // Sentinel that SizeFetchTask turns into the "unknown size" label.
        return Long.MAX_VALUE
    }

    /**
     * Linear scan that matches resources by exact URL string only.
     */
    private fun containsUrl(url: String, list: List<DetectedResource>): Boolean {
        for (detectedResource in list) {
            if (detectedResource.url == url) {
                return true
            }
        }
        return false
    }

    /**
     * Adds a resource once per page URL, records its path in FileDirs.recordedPaths and posts
     * DetectedResourceEvent; a duplicate URL changes nothing and posts nothing.
     */
    private fun addResource(pageUrl: String, resource: DetectedResource) {
        val list = detectedResources.getOrPut(pageUrl) { mutableListOf() }
        if (!containsUrl(resource.url, list)) {
            // On this host the list holds only the newest resource, so earlier entries are dropped
            // before the add.
            if (pageUrl.contains("facebook.com", ignoreCase = true)) {
                list.clear()
            }
            list.add(resource)
            FileDirs.recordedPaths.add(resource.path)
            EventBus.getDefault().post(DetectedResourceEvent(pageUrl))
        }
    }

    fun onPageDetect(webView: WebView, url: String) {
        val webViewUrl = webView.url
        if (webViewUrl.isNullOrEmpty()) return

        // The page is compared by the WebView's own URL, not the resource URL, so every resource
        // loaded by one page lands under the same key.
        if (webViewUrl != lastPageUrl) {
            lastPageUrl = webViewUrl
            EventBus.getDefault().post(EmptyListEvent())
        }

        Logger2.tag("detectResource").d(url)
        val businessService = ARouter.getInstance().build("/home/business_supported").navigation() as DiffBusinessService

        // If either service check returns true, the URL is left to that service and is not
        // classified here.
        if (businessService.isFeatureEnabled(webViewUrl) || businessService.handleDeepLink(webViewUrl, url)) {
            return
        }
        handleResource(AppHolder.appContext, webViewUrl, url, webView.title)
    }

    private fun handleResource(context: Context, pageUrl: String, resourceUrl: String, title: String?) {
        var url = resourceUrl
        // Only the extension lookup and path resolution use the trimmed URL; the stored resource
        // and the size request keep the full resourceUrl.
        if (resourceUrl.contains("fapteentube.com") && resourceUrl.contains("?")) {
            // drops the query string
            url = resourceUrl.substring(0, resourceUrl.indexOf("?"))
        }
        val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl)
        Logger2.d("resourceUrl:$fileExtensionFromUrl $mimeTypeFromExtension $url")
        // Extensions shorter than three characters are skipped, e.g. "mp4" passes but "ts" returns
        // here.
        if (TextUtils.isEmpty(fileExtensionFromUrl) || fileExtensionFromUrl.length < 3) {
            return
        }

        val isAudio = FileExtensions.instance.isAudio(fileExtensionFromUrl)
        val isVideo = FileExtensions.instance.isVideo(fileExtensionFromUrl)
        val isApk = FileExtensions.instance.isApk(fileExtensionFromUrl)
        val isArchive = FileExtensions.instance.isArchive(fileExtensionFromUrl)
        val isDocument = FileExtensions.instance.isDocument(fileExtensionFromUrl)

        if (isAudio || isVideo || isApk || isArchive || isDocument) {
            val resolveFilePath = FileDirs.resolveFilePath(fileExtensionFromUrl, mimeTypeFromExtension, context, url, title)
            // The size starts at 0 and is filled in later by SizeFetchTask.
            val resource = DetectedResource(resourceUrl, resolveFilePath, fileExtensionFromUrl, 0L)
            addResource(pageUrl, resource)
            // The resource is already listed before its size is known, so listeners may see it
            // twice: once on add and again on PreviewSizeEvent.
            executor.execute(SizeFetchTask(resourceUrl, resource, context, pageUrl))
        }
    }

    private class SizeFetchTask(
        private val url: String,
        private val resource: DetectedResource,
        private val context: Context,
        private val pageUrl: String
    ) : Runnable {
        /**
         * Runs on the executor pool and writes into the same DetectedResource object held in
         * detectedResources, then posts PreviewSizeEvent for its page.
         */
        override fun run() {
            val fetchContentLength = fetchContentLength(url)
            resource.size = fetchContentLength
            resource.sizeText = if (fetchContentLength == Long.MAX_VALUE) {
                context.getString(R.string.unknown_size)
            } else {
                FileUtils.formatFileSize(fetchContentLength)
            }
            EventBus.getDefault().post(PreviewSizeEvent(pageUrl))
        }
    }

}
