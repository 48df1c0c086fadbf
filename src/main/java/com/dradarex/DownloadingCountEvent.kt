package com.dradarex

/** Posted with the number of media files still downloading. */
class DownloadingCountEvent(val count: Int)
