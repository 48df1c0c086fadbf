package com.dradarex;

/**
 * Filters link hrefs that don't point to Consumer.js
 */
final class ConsumerJsFilter<T> implements Predicate<String> {
    /**
     * Keeps only hrefs containing Consumer.js, used for finding the preload script.
     */
    public static final ConsumerJsFilter INSTANCE = new ConsumerJsFilter<>();

    @Override
    public final boolean test(String href) {
        Preconditions.checkNotNullParameter(href, "href");
        return StringKt.contains(href, "Consumer.js", false, 2, null);
    }
}
