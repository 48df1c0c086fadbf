package com.dradarex;

/**
 * The encoding a sender's messages are sent in.
 */
interface EventEncoder {
}
