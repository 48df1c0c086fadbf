package com.dradarex

/** Posted when a media file has finished downloading. */
class DownloadFinishedEvent(val media: MediaItem)
