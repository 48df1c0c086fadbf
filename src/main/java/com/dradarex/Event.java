package com.dradarex;

import com.google.android.datatransport.runtime.EventInternal;

/**
 * An event as the transport stores it, with its payload and metadata.
 */
abstract class Event extends EventInternal {
}
