package com.dradarex

/** Posted when a link could not be parsed: opens the link in the browser tab, or asks for a login first. */
class ParseFailedEvent @JvmOverloads constructor(
    val url: String?,
    val isLoginRequired: Boolean = false,
    val siteName: String = ""
)
