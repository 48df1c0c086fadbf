package com.dradarex;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * A transport context (backend name, priority and extras): what the event store keys its rows by.
 */
abstract class Session extends TransportContext {
}
