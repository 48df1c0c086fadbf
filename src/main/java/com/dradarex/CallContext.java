package com.dradarex;

/**
 * The context a call is made in, handed to a CallFactory with the call's method and options.
 */
public interface CallContext {
}
