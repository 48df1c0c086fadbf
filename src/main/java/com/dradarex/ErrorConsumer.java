package com.dradarex;

import io.reactivex.functions.Consumer;

/**
 * Logs an error happening with a consumer
 */
final class ErrorConsumer<T> implements Consumer<Throwable> {
    /**
     * Logs errors from the preload chain instead of propagating them.
     */
    public static final ErrorConsumer INSTANCE = new ErrorConsumer<>();

    @Override
    public final void accept(Throwable th) {
        Logger2.error("error", th);
    }
}
