/*
 * Immutable event carrying one int, fixed at construction.
 */
package com.dradarex;

public final class ViewerPausedEvent {
    private final int value;

    public ViewerPausedEvent(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
