/*
 * Event value wrapping a URL; equality and hashing depend only on that URL.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class InputUrlEvent {
    private String url;

    public InputUrlEvent(String str) {
        // Throws at construction when url is null.
        Intrinsics.checkNotNullParameter(str, "url");
        this.url = str;
    }



    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object obj2) {
        if (this != obj2) {
            if (obj2 instanceof InputUrlEvent) {
                // areEqual compares null-safely, so equal URLs make the events equal.
                if (Intrinsics.areEqual(this.url, ((InputUrlEvent) obj2).url)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.url;
        // The null branch returns 0, keeping hashCode consistent with equals.
        return str != null ? str.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "InputUrlEvent(url=" + this.url + ")";
    }
}
