package com.dradarex;

/** Site-F post, group and event links. */
public final class PostParser implements ExtractorFactory {
    @Override
    public ResourceDownloader create(String url) {
        return new PageParser(url);
    }
}
