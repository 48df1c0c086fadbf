package com.dradarex

import org.apache.commons.text.StringEscapeUtils

/** The parsers' handling of page text: unescaping it, and cutting it for titles. */
object PageText {
    /** HTML entities, as in an attribute's value. */
    @JvmStatic
    fun unescape(text: String?): String? = StringEscapeUtils.unescapeHtml4(text)

    /** JSON escapes: \uXXXX, \" and the like. */
    @JvmStatic
    fun unescapeJson(text: String?): String? = StringEscapeUtils.unescapeJson(text)

    /** "\/" to "/". */
    @JvmStatic
    fun unescapeSlashes(text: String?): String? = text?.replace("\\/", "/")

    /** An escaped link found in a script, as "\/story.php?..". */
    @JvmStatic
    fun unescapeUrl(text: String?): String? = StringEscapeUtils.unescapeJava(text)

    /** The first [maxLength] characters of [text]. */
    @JvmStatic
    fun truncate(text: String?, maxLength: Int): String = text.orEmpty().take(maxLength)
}
