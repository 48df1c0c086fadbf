/*
 * Factory that rejects a null url and returns a new HighlightStoryLoader for every url it is
 * given.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class HighlightParser implements ExtractorFactory {
    @Override // com.dradarex.ExtractorFactory
    public ResourceDownloader create(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        return new HighlightStoryLoader(url);
    }
}
