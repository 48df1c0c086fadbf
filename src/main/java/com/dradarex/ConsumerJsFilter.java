/*
 * Predicate used on preload link hrefs: it keeps an href only when the text Consumer.js appears
 * anywhere in it, matched case-sensitively.
 */
package com.dradarex;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

/**
 * Filters link hrefs that don't point to Consumer.js
 */
final class ConsumerJsFilter<T> implements Predicate<String> {
    public static final ConsumerJsFilter INSTANCE = new ConsumerJsFilter<>();

    @Override
    public final boolean test(String href) {
        // A null href fails the Kotlin not-null check before the search runs.
        Intrinsics.checkNotNullParameter(href, "href");
        return href.contains("Consumer.js");
    }
}
