package com.dradarex;

/**
 * The outcome of an operation, as a ResultCallback receives it.
 */
public interface CallbackResult {
}
