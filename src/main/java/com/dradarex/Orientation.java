package com.dradarex;

/**
 * The direction markers run in.
 */
public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
