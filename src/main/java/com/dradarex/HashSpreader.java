package com.dradarex;

/**
 * Spreads the bits of a hash code, so that codes differing only in high bits still fall in
 * different slots of a power-of-two table.
 */
final class HashSpreader {
    private HashSpreader() {
    }

    static int spread(int hashCode) {
        return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    }
}
