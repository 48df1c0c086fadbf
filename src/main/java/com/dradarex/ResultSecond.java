package com.dradarex;

/**
 * The second part of a ResultPair.
 */
public interface ResultSecond {
}
