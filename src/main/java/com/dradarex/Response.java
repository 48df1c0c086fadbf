package com.dradarex;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Hears whether a sent message was scheduled: with null, or with the exception that stopped it.
 */
interface Response extends TransportScheduleCallback {
}
