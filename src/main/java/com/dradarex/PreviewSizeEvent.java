package com.dradarex;

/**
 * Posted when the size of a resource detected on the page at originUrl is known.
 */
public final class PreviewSizeEvent {
    private final String originUrl;

    public PreviewSizeEvent(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }
}
