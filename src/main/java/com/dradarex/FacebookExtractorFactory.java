/*
 * Builds the downloader for a URL by handing the non-null URL to a new VideoPageParser.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookExtractorFactory implements ExtractorFactory {

    @Override
    public ResourceDownloader create(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        return new VideoPageParser(url);
    }

}
