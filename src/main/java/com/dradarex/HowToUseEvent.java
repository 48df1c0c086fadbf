package com.dradarex;

/**
 * Posted when "how to use" is tapped; the home screen then shows the tutorial tab.
 */
public final class HowToUseEvent {
}
