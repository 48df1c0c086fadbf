/*
 * Generic array helpers that create arrays whose runtime element type comes from a sample array,
 * so the results are not plain Object arrays.
 */
package com.dradarex;

import java.lang.reflect.Array;
import java.util.Arrays;

final class ArrayUtils {
    @SuppressWarnings("unchecked")
    static <T> T[] copyRange(Object[] original, int start, int end, T[] type) {
        return Arrays.copyOfRange(original, start, end,
                (Class<T[]>) type.getClass());
    }

    @SuppressWarnings("unchecked")
    static <T> T[] newArray(T[] model, int length) {
        return (T[]) Array.newInstance(model.getClass().getComponentType(), length);
    }
}
