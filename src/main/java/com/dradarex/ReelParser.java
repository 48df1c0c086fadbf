package com.dradarex;

/** Site-I post, reel and tv links. */
public final class ReelParser implements ExtractorFactory {
    @Override
    public ResourceDownloader create(String url) {
        return new InstagramPostTask(url);
    }
}
