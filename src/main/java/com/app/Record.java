package com.app;

/**
 * A bookmark or history entry of the built-in browser.
 */
public class Record {
    private String title;
    private final String url;
    private final long time;

    public Record(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
