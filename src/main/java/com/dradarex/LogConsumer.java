/*
 * Consumer that passes each string it receives to Logger2.log under the label it.
 */
package com.dradarex;

import io.reactivex.functions.Consumer;

/**
 * Logs each received string
 */
final class LogConsumer<T> implements Consumer<String> {
    public static final LogConsumer INSTANCE = new LogConsumer<>();

    @Override
    public final void accept(String str) {
        Logger2.log("it", str);
    }
}
