package com.dradarex;

import java.io.File;

/**
 * A media or file resource seen on a browser page, with the path it would be saved to and its size
 * once known.
 */
public final class DetectedResource {
    private final String url;
    private final String path;
    private long size;
    private String sizeText;

    public DetectedResource(String url, String path, String ext, long size) {
        this.url = url;
        this.path = path;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /** The file name of the path. */
    public String getName() {
        return new File(path).getName();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }
}
