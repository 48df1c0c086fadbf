package com.dradarex;

import java.util.AbstractList;

/**
 * A list whose elements never change once it is built, kept in a slice of an array.
 */
abstract class FrozenList<E> extends AbstractList<E> {
    /**
     * A list over the whole array, which nothing may change afterwards.
     */
    static <E> FrozenList<E> fromArray(Object[] elements) {
        return new ObjectArrayList<>(elements, elements.length);
    }

    /**
     * Copies the elements into target from offset on and returns the index after the last one.
     */
    abstract int copyIntoArray(Object[] target, int offset);

    abstract Object[] internalArray();

    abstract int internalArrayStart();

    abstract int internalArrayEnd();

    /**
     * Whether the list is a view of part of a larger one.
     */
    abstract boolean isPartialView();
}
