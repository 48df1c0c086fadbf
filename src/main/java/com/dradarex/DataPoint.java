package com.dradarex;

/**
 * A value a marker drawer draws; each drawer draws only its own kind.
 */
public interface DataPoint {
}
