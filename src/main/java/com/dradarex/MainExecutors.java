/*
 * Hands out the shared DirectExecutor instance as the executor for callers.
 */
package com.dradarex;

import java.util.concurrent.Executor;

public final class MainExecutors {
    public static Executor getExecutor() {
        return DirectExecutor.INSTANCE;
    }
}
