/*
 * Immutable value that holds the id of a loaded ad; equality and hash code both depend on that id
 * alone, so two events with the same id compare equal.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class AdLoadedEvent {
    private final String adId;

    public AdLoadedEvent(String id) {
        // Throws on a null id, so the stored id is never null afterward.
        Intrinsics.checkNotNullParameter(id, "id");
        this.adId = id;
    }

    public final String getAdId() {
        return this.adId;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AdLoadedEvent) {
                AdLoadedEvent event = (AdLoadedEvent) other;
                if (Intrinsics.areEqual(this.adId, event.adId)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String adId = this.adId;
        return adId != null ? adId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ADLoadedEvent(id=" + this.adId + ")";
    }
}
