package com.dradarex;

/**
 * Immutable wrapper for one int fixed at construction.
 */
public final class IndexHolder {
    private final int value;

    public IndexHolder(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
