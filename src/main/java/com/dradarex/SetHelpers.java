package com.dradarex;

import java.util.Set;

/**
 * Equality and hash code of sets as java.util.Set defines them.
 */
final class SetHelpers {
    private SetHelpers() {
    }

    /**
     * Equal to any set with the same elements.
     */
    static boolean equalsImpl(Set<?> set, Object object) {
        if (set == object) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        Set<?> other = (Set<?>) object;
        return set.size() == other.size() && set.containsAll(other);
    }

    /**
     * The sum of the elements' hash codes, a null counting as 0.
     */
    static int hashCodeImpl(Set<?> set) {
        int hashCode = 0;
        for (Object element : set) {
            hashCode += element != null ? element.hashCode() : 0;
        }
        return hashCode;
    }
}
