package com.dradarex

import android.os.Handler

/** Handlers of the screens that want to hear of a parser's failure, keyed by the parser class's hash code. */
class MessageRouter {
    val handlers: MutableMap<Int, Handler> = HashMap()

    companion object {
        @JvmField
        val instance = MessageRouter()
    }
}
