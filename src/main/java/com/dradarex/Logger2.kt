/*
 * A singleton of @JvmStatic wrappers over android.util.Log, so Java calls them as static methods.
 * Methods without a tag use "IGApp". The names d, debug and Tagged.d all forward to log.
 */
package com.dradarex

import android.util.Log

/** The app's log, over android.util.Log. */
object Logger2 {
    private const val TAG = "IGApp"

    @JvmStatic
    fun log(msg: String?) {
        // For a null message, Kotlin's toString gives the text "null", so it is logged rather than
        // passed on as null.
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun log(msg: Any?, e: Throwable?) {
        Log.w(TAG, msg.toString(), e)
    }

    @JvmStatic
    fun d(msg: String?) = log(msg)

    @JvmStatic
    fun debug(msg: String?) = log(msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = log(tag, msg)

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun error(msg: String?, e: Throwable?) {
        Log.e(TAG, msg.toString(), e)
    }

    @JvmStatic
    fun tag(tag: String) = Tagged(tag)

    /**
     * Tagged holds one tag, so a caller can write tag("X").d(msg) repeatedly.
     */
    class Tagged(private val tag: String) {
        fun d(msg: String?) = log(tag, msg)
    }
}
