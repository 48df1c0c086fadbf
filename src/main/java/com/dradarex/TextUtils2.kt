package com.dradarex

/** Cuts page text for titles. */
object TextUtils2 {
    /** The first [maxLength] characters of [text]. */
    @JvmStatic
    fun truncate(text: String?, maxLength: Int): String = text.orEmpty().take(maxLength)
}
