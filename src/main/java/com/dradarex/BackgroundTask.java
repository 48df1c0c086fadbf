/*
 * Runs doWork on the calling thread after lowering that thread to background priority.
 */
package com.dradarex;

import android.os.Process;

public abstract class BackgroundTask implements Runnable {
    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.doWork();
    }

    protected abstract void doWork();
}
