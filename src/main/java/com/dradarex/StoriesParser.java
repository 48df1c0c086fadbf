/*
 * Each call wraps the given link in a new InstagramStoryTask.
 */
package com.dradarex;

/** Site-I story links. */
public final class StoriesParser implements ExtractorFactory {
    @Override
    public ResourceDownloader create(String url) {
        return new InstagramStoryTask(url);
    }
}
