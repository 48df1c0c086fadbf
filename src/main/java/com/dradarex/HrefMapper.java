package com.dradarex;

/**
 * Maps each link -> href attribute
 */
final class HrefMapper<T, R> implements Function {
    /**
     * Maps each link element to its href attribute for the preload lookup.
     */
    public static final HrefMapper INSTANCE = new HrefMapper<>();

    @Override
    public Object apply(Object o) {
        return apply((Element) o);
    }

    public final String apply(Element link) {
        Preconditions.checkNotNullParameter(link, "link");
        return link.attr("href");
    }
}
