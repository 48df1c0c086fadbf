package com.dradarex;

import java.util.Arrays;

/**
 * Null-safe equality and hashing of objects.
 */
final class ObjectUtil {
    private ObjectUtil() {
    }

    static boolean equal(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * The hash of the values in order, as Arrays.hashCode gives it; a null counts as 0.
     */
    static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
