package com.dradarex;

/**
 * A data point spanning low to high along the markers' direction.
 */
public class RangeDataPoint implements DataPoint {
    private final int low;
    private final int high;

    public RangeDataPoint(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }
}
