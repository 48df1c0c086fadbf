/*
 * Gives callers the current time in milliseconds through one method.
 */
package com.dradarex;

public interface TimeProvider {
    long nowMillis();
}
