/*
 * An immutable FrozenList backed by an array whose first length slots hold the elements; any slots
 * beyond length are ignored. Reads are bounds-checked against length, not the array size.
 */
package com.dradarex;

class ObjectArrayList<E> extends FrozenList<E> {
    static final FrozenList<Object> EMPTY = new ObjectArrayList(new Object[0], 0);
    final transient Object[] elements;
    private final transient int length;

    ObjectArrayList(Object[] elements, int length) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public E get(int index) {
        IndexChecks.checkIndex(index, this.length);
        return (E) this.elements[index];
    }

    @Override
    int copyIntoArray(Object[] target, int offset) {
        System.arraycopy(this.elements, 0, target, offset, this.length);
        return offset + this.length;
    }

    @Override
    Object[] internalArray() {
        return this.elements;
    }

    @Override
    int internalArrayEnd() {
        return this.length;
    }

    @Override
    public int size() {
        return this.length;
    }

    @Override
    boolean isPartialView() {
        return false;
    }

    @Override
    int internalArrayStart() {
        return 0;
    }
}
