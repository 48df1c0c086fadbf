/*
 * Event type with no fields, so its instances differ only by identity.
 */
package com.dradarex;

public final class RatePromptSkippedEvent {

}
