package com.app;

/**
 * Posted by the browser's home tab: true turns its banner on, false takes it off.
 */
public final class TutorialAdEvent {
    private final boolean value;

    public TutorialAdEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
