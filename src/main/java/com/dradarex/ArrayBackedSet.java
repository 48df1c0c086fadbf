package com.dradarex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A set kept in an array in insertion order, with an open-addressing hash table (a power of two
 * in size, mask = size - 1) to look its elements up.
 */
final class ArrayBackedSet<E> extends ImmutableSet<E> {
    static final ArrayBackedSet<Object> EMPTY = new ArrayBackedSet<>(new Object[0], 0, null, 0, 0);

    private final Object[] elements;
    private final int hashCode;
    private final Object[] table;
    private final int mask;
    private final int size;

    /**
     * The first size slots of elements hold the set; hashCode is the sum of their hash codes.
     */
    ArrayBackedSet(Object[] elements, int hashCode, Object[] table, int mask, int size) {
        this.elements = elements;
        this.hashCode = hashCode;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean contains(Object target) {
        if (target == null || table == null) {
            return false;
        }
        for (int probe = HashSpreader.spread(target.hashCode()); ; probe++) {
            Object candidate = table[probe & mask];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(target)) {
                return true;
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    Iterator<E> unmodifiableIterator() {
        List<E> list = (List<E>) Arrays.asList(elements).subList(0, size);
        return Collections.unmodifiableList(list).iterator();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
