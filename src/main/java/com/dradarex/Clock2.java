/*
 * Abstract nanosecond time source with one shared default instance that reads the time from
 * StringUtils.currentNanos.
 */
package com.dradarex;

public abstract class Clock2 {
    private static final Clock2 DEFAULT = new Clock2() {
        @Override // com.dradarex.Clock2
        public long nowNanos() {
            return StringUtils.currentNanos();
        }
    };

    public abstract long nowNanos();

    protected Clock2() {
    }

    public static Clock2 getDefault() {
        return DEFAULT;
    }
}
