package com.dradarex;

/**
 * An event with its payload, as a Sender sends it.
 */
abstract class Message<T> extends com.google.android.datatransport.Event<T> {
}
