/*
 * Pairs a ResultFirst with a ResultSecond through two getters.
 */
package com.dradarex;

public interface ResultPair {
    ResultFirst getFirst();

    ResultSecond getSecond();
}
