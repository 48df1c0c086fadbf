package com.dradarex;

/** Site-F story.php links (the mobile site's post pages). */
public final class StoryParser implements ExtractorFactory {
    @Override
    public ResourceDownloader create(String url) {
        return new FacebookVideoExtractor(url);
    }
}
