/*
 * Abstract base for downloaders: a subclass supplies fetchResources, onError, folderName and
 * colorRes, and this class turns the fetched list into ready-to-save items.
 * fetchResourcesWithRetry calls fetchResources in a loop and runs prepareDownload on every item
 * before returning the list. prepareDownload stamps each item with a unique target path, file
 * name, folder, color and source URL. The cookies property reads the WebView cookie store for the
 * same URL that urlWithoutScheme yields.
 */
package com.dradarex

import android.Manifest
import android.os.Environment
import android.text.TextUtils
import android.webkit.CookieManager
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.util.HashMap
import java.util.UUID
import javax.net.ssl.SSLHandshakeException

abstract class ResourceDownloader(private val url: String) {

    @Throws(Throwable::class)
    protected abstract fun fetchResources(): List<MediaItem>?

    // Keeps retrying; onError is reported for every non-retryable failure
    // and for retryable ones once more than three attempts have failed.
    @Throws(Exception::class)
    fun fetchResourcesWithRetry(): List<MediaItem> {
        var retryTime = 0
        // The loop ends only by returning a prepared list or when onError itself throws, since
        // every other failure is caught and the fetch repeats.
        while (true) {
            try {
                val resources = fetchResources()
                if (resources == null || resources.isEmpty()) {
                    // A plain RuntimeException matches none of the types in isRetryableError, so a
                    // null or empty result goes straight to onError.
                    throw RuntimeException()
                }
                for (resource in resources) {
                    // An exception from prepareDownload, such as EmptyUrlException, is caught
                    // below like a fetch failure.
                    prepareDownload(resource)
                }
                return resources
            } catch (throwable: Throwable) {
                if (isRetryableError(throwable)) {
                    // Pre-increment means failures 1, 2 and 3 retry silently, and failure 4 and
                    // each later one calls onError.
                    if (++retryTime > 3) {
                        onError(throwable)
                    }
                } else {
                    onError(throwable)
                }
            }
        }
    }

    protected fun isRetryableError(throwable: Throwable): Boolean {
        return throwable is UnknownHostException
                || throwable is ConnectException
                || throwable is NoRouteToHostException
                || throwable is IOException
                || throwable is NetworkException
                || throwable is HttpException
                || throwable is SocketTimeoutException
                || throwable is CertificateException
                || throwable is CertPathValidatorException
                || throwable is SSLHandshakeException
    }

    fun prepareDownload(resource: MediaItem): MediaItem {
        if (TextUtils.isEmpty(resource.url)) {
            throw EmptyUrlException(urlWithoutScheme)
        }
        // Falls back to the app's private files/Download folder when external storage is not
        // mounted or write permission is missing.
        val externalDownloadDirectory = if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED
                || !PermissionChecker.hasPermission(AppHolder.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File(AppHolder.context.filesDir, Environment.DIRECTORY_DOWNLOADS)
        } else {
            Environment.getExternalStorageDirectory()
        }
        resource.timestamp = System.currentTimeMillis()
        var tail = if (resource.isVideo) ".mp4" else ".jpg"
        val baseTargetFolderPath = "InstaSave_Downloader_ExampleDev" + File.separator + folderName
        // A random UUID gives each item its own file, e.g.
        // <dir>/InstaSave_Downloader_ExampleDev/<folderName>/<uuid>.mp4 for a video.
        val relativeRandomFilePath = baseTargetFolderPath + File.separator + UUID.randomUUID().toString()
        val absRandomFilePath = File(externalDownloadDirectory, relativeRandomFilePath).absolutePath
        resource.filePath = absRandomFilePath + tail
        // The resolver sees the item's previous folderName, because the next line overwrites it
        // only afterwards.
        resource.fileName = FileNameResolver.resolveFileName(resource.url, resource.folderName)
        resource.folderName = folderName
        resource.color = ContextCompat.getColor(AppHolder.context, colorRes)
        resource.urlWithoutScheme = urlWithoutScheme
        return resource
    }

    val cookies: Map<String, String>
        get() {
            val cookieMap = HashMap<String, String>()
            val cookies = CookieManager.getInstance().getCookie(urlWithoutScheme)
            if (!TextUtils.isEmpty(cookies)) {
                // Splits "a=1; b=2" into {a=1, b=2}; a pair that does not split into exactly two
                // parts, such as "x=y=z", is skipped.
                for (cookie in cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }) {
                    val keyValuePair = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                    if (keyValuePair.size == 2) {
                        // The trim predicate removes spaces and control characters, which the
                        // space after each ";" requires.
                        cookieMap[keyValuePair[0].trim { it <= ' ' } ] = keyValuePair[1].trim { it <= ' ' }
                    }
                }
            }
            return cookieMap
        }

    abstract fun onError(throwable: Throwable)

    abstract val folderName: String?

    abstract val colorRes: Int

    // Drops everything before the "http://" (or "https://") scheme.
    val urlWithoutScheme: String
        get() {
            var scheme = url.indexOf("http://")
            if (scheme < 0) {
                scheme = url.indexOf("https://")
            }
            return url.substring(scheme)
        }

    var listener: DownloadTask? = null
}
