package com.dradarex;

/**
 * Checks of element indexes.
 */
final class IndexChecks {
    private IndexChecks() {
    }

    /**
     * Returns the index when it lies in [0, size), else throws IndexOutOfBoundsException.
     */
    static int checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " is not in [0, " + size + ")");
        }
        return index;
    }
}
