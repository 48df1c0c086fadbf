package com.dradarex;

/**
 * The first part of a ResultPair.
 */
public interface ResultFirst {
}
