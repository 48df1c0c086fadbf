package com.dradarex;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * A collection whose elements never change once it is built.
 */
abstract class FrozenCollection<E> extends AbstractCollection<E> {
    /**
     * Iterates over the elements; the iterator removes nothing.
     */
    abstract Iterator<E> unmodifiableIterator();
}
