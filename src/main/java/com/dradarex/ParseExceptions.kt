package com.dradarex

/** No media was found on the page. */
class NoMediaException : RuntimeException()

/** The page says the content does not exist. */
class ContentNotFoundException(url: String, cause: Throwable) : RuntimeException(url, cause)

/** The page asks for a login before it shows the media. */
class MediaLimitException(url: String, cause: Throwable) : RuntimeException(url, cause)

/** A link whose parse gave no media URL, or failed in a way no parser names. */
class EmptyUrlException @JvmOverloads constructor(url: String, cause: Throwable? = null) : RuntimeException(url, cause)

/** A site-F page that could not be parsed. */
class ExtractorException(url: String, cause: Throwable) : RuntimeException(url, cause)

/** A site-I page that could not be parsed. */
class InstagramParseException @JvmOverloads constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/** The network failed under a request. */
class NetworkException(message: String?) : RuntimeException(message)

/** A site answered a request with an error status. */
class HttpException(message: String?) : RuntimeException(message)
