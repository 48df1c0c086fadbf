/*
 * Five named connectivity states, running from connecting through ready, failure and idle to
 * shutdown.
 */
package com.dradarex;

public enum ConnectivityState {
    CONNECTING,
    READY,
    TRANSIENT_FAILURE,
    IDLE,
    SHUTDOWN
}
