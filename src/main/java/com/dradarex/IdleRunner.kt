package com.dradarex

import android.os.Looper

/** Runs work once the calling thread's looper has nothing else to do. */
object IdleRunner {

    fun idle(block: () -> Unit) {
        Looper.myQueue().addIdleHandler {
            block()
            // Run once, then drop the handler.
            false
        }
    }
}
