/*
 * An immutable set that holds exactly one non-null element and caches that element's hash code,
 * which, by the Set rule, is also the set's hash code.
 */
package com.dradarex;

import java.util.Collections;
import java.util.Iterator;

/**
 * A set of one element.
 */
final class SingletonSet<E> extends ImmutableSet<E> {
    private final E element;
    private final int hashCode;

    SingletonSet(Object element) {
        // A null element throws here.
        this(element, element.hashCode());
    }

    /**
     * The hash code is the element's, already computed.
     */
    @SuppressWarnings("unchecked")
    SingletonSet(Object element, int hashCode) {
        this.element = (E) element;
        this.hashCode = hashCode;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean contains(Object object) {
        // Because equals is called on the stored element, contains(null) returns false.
        return element.equals(object);
    }

    @Override
    Iterator<E> unmodifiableIterator() {
        return Collections.singleton(element).iterator();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
