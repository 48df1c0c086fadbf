package com.dradarex;

public abstract class Clock2 {
    /**
     * One shared default instance; its reading comes from StringUtils.currentNanos.
     */
    private static final Clock2 DEFAULT = new Clock2() {
        @Override // com.dradarex.Clock2
        public long nowMillis() {
            return StringUtils.currentNanos();
        }
    };

    public abstract long nowMillis();

    protected Clock2() {
    }

    public static Clock2 getDefault() {
        return DEFAULT;
    }
}
