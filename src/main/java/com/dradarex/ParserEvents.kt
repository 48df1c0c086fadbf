package com.dradarex

/** A site-I parse of this row failed (the page may need a login). */
class ErrorEvent(val task: DownloadTask)

/** The browser asks to show the image at [url]. */
class ViewBrowserImageEvent(val url: String)

/** The browser asks to play the video at [url]. */
class ViewBrowserVideoEvent(val url: String)

/** The browser parsed a media item of its page. */
class BrowserMediaParsedEvent(val media: MediaItem?)
