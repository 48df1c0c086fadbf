package com.dradarex;

/**
 * Posted when the page shown in the browser changed or its list of detected resources emptied.
 */
public final class EmptyListEvent {
}
