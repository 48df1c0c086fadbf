package com.dradarex;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * The transport runtime's graph for an application context: its event store and its runtime.
 */
abstract class TransportComponent {
    abstract EventStore getEventStore();

    abstract TransportRuntime getScheduler();

    interface TransportComponentBuilder {
        TransportComponentBuilder setContext(Context context);

        TransportComponent build();
    }
}
