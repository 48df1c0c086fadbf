package com.dradarex;

public final class RequestFactoryImpl implements ExtractorFactory {
    @Override // com.dradarex.ExtractorFactory
    public ResourceDownloader createRequest(String url) {
        Preconditions.checkNotNullParameter(url, "url");
        // Every URL gets a new HighlightStoryLoader; no loader is reused between requests.
        return new HighlightStoryLoader(url);
    }
}
