/*
 * Function that turns a jsoup link element into the value of its href attribute, so a stream of
 * links becomes a stream of hrefs.
 */
package com.dradarex;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import org.jsoup.nodes.Element;

/**
 * Maps each link -> href attribute
 */
final class HrefMapper<T, R> implements Function {
    public static final HrefMapper INSTANCE = new HrefMapper<>();

    @Override
    public Object apply(Object o) {
        // The untyped overload casts its input, so anything other than an Element fails with
        // ClassCastException.
        return apply((Element) o);
    }

    public final String apply(Element link) {
        Intrinsics.checkNotNullParameter(link, "link");
        return link.attr("href");
    }
}
