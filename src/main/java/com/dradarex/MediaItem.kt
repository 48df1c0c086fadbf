package com.dradarex

/**
 * One media file found by a parser and downloaded: a row of the MediaEntity table. The other names the
 * parsers, the lists and the browser use for its columns are kept as aliases of them.
 */
class MediaItem {
    var id: Int = 0
    var title: String? = null
    var path: String? = null
    var thumbnail: String? = null
    var url: String? = null
    var thumbnailWidth: Int = 0
    var thumbnailHeight: Int = 0
    var timestamp: Long = 0
    var downloadId: Int = 0
    var source: String? = null
    var sourceUrl: String? = null
    var sourceColor: Int = 0
    /** 1 video, 2 image, otherwise a FileExtensions type. */
    var mediaType: Int = 1

    var filePath: String?
        get() = path
        set(value) { path = value }
    var videoUrl: String?
        get() = url
        set(value) { url = value }
    var thumbnailUrl: String?
        get() = thumbnail
        set(value) { thumbnail = value }
    var folderName: String?
        get() = source
        set(value) { source = value }
    var color: Int
        get() = sourceColor
        set(value) { sourceColor = value }
    var urlWithoutScheme: String?
        get() = sourceUrl
        set(value) { sourceUrl = value }
    var resourceType: Int
        get() = mediaType
        set(value) { mediaType = value }
    var description: String?
        get() = title
        set(value) { title = value }

    val isVideo: Boolean
        get() = mediaType == 1

    /** The file's name (not a column), from FileNameResolver. */
    var fileName: String? = null

    /** The browser's names (ResourceDetectedSheet) for columns, and the resource size (not a column). */
    var name: String?
        get() = title
        set(value) { title = value }
    var type: Int
        get() = mediaType
        set(value) { mediaType = value }
    var createTime: Long
        get() = timestamp
        set(value) { timestamp = value }
    var backgroundColor: Int
        get() = sourceColor
        set(value) { sourceColor = value }
    var originUrl: String?
        get() = sourceUrl
        set(value) { sourceUrl = value }
    var size: Long = 0

    /** The lists' and the download manager's names. An image's own file shows as its thumbnail. */
    val isLocal: Boolean
        get() = mediaType == 2
    /** The site label the media came from, or "common" for a file found in the browser. */
    val site: String
        get() = source ?: "common"
    /** What the download manager indexes media by besides their url: their file. */
    val key: String?
        get() = path
    /** Copied from the previous version's table, which left the source link empty. */
    val isPreVersion: Boolean
        get() = sourceUrl == ""
}

/** Kotlin callers' forms of the Java setters. */
fun MediaItem.setSource(source: String?) {
    this.source = source
}

fun MediaItem.setUrl(url: String?) {
    this.url = url
}
