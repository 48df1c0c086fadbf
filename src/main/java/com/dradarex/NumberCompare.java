/*
 * Three-way comparisons that return -1, 0 or 1, including a double compared with a long without
 * losing precision.
 */
package com.dradarex;

public final class NumberCompare {

    public static int compareDoubleLong(double value, long other) {
        if (Double.isNaN(value)) {
            return -1;
        } else if (value < -9.223372036854776E18D) {
            return -1;
        } else if (value >= 9.223372036854776E18D) {
            return 1;
        } else {
            // The whole parts are compared exactly as longs first, and only on a tie does the
            // fraction decide. For example, 5.5 against 5 truncates to 5, ties, then 5.5 > 5.0
            // gives 1.
            long truncated = (long)value;
            int result = compareLongs(truncated, other);
            return result != 0 ? result : compareDoubles(value, (double)other);
        }
    }

    public static int compareDoubles(double first, double second) {
        if (first < second) {
            return -1;
        } else if (first > second) {
            return 1;
        } else if (first == second) {
            return 0;
        } else if (!Double.isNaN(second)) {
            return -1;
        } else {
            return !Double.isNaN(first) ? 1 : 0;
        }
    }

    public static int compareLongs(long first, long second) {
        if (first < second) {
            return -1;
        } else {
            return first > second ? 1 : 0;
        }
    }
}
