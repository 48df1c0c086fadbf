/*
 * TimeProvider backed by the wall clock, in milliseconds since the epoch.
 */
package com.dradarex;

public class SystemTimeProvider implements TimeProvider {
    @Override // com.dradarex.TimeProvider
    public long nowMillis() {
        return System.currentTimeMillis();
    }
}
