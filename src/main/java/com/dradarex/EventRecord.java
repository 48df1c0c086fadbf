/*
 * Immutable value made of a millisecond timestamp, a Session and an Event. It is created through
 * create, which instantiates the class generated by AutoValue.
 */
package com.dradarex;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EventRecord {

  public static EventRecord create(long timestampMs, Session transport , Event extras) {
    return new AutoValue_EventRecord(timestampMs, transport, extras);
  }

  public abstract long getTimestampMs();

  public abstract Session getTransport();

  public abstract Event getExtras();
}
