package com.dradarex;

/**
 * Static utility methods pertaining to object arrays.
 */
public final class ObjectArrays {

    static Object checkElementNotNull(Object element, int index) {
        if (element == null) {
            // The message names the index of the first null element.
            throw new NullPointerException("at index " + index);
        }
        return element;
    }

    /**
     * Returns the input array {@code array} after verifying that none of its
     * elements is null.
     */
    static Object[] checkElementsNotNull(Object... array) {
        // Returns the same array, not a copy.
        return checkElementsNotNullUpTo(array, array.length);
    }

    /**
     * Returns the input array {@code array} after verifying that the {@code count} initial elements
     * of it aren't null.
     */
    static Object[] checkElementsNotNullUpTo(Object[] array, int count) {
        // count must not exceed array.length; elements past count are not checked.
        for (int i = 0; i < count; i++) {
            checkElementNotNull(array[i], i);
        }
        return array;
    }

    public static <T> T[] copyArray(T[] in, int length) {
        return ArrayUtils.newArray(in,length);
    }
}
