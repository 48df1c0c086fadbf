package com.dradarex

/** Makes the parser for a link that matched this factory's pattern in [MediaUrlParser]. */
interface ExtractorFactory {
    fun create(url: String): ResourceDownloader
}
