package com.dradarex;

/**
 * A bar from start to end along the markers' direction, width thick across it.
 */
public class BarDataPoint implements DataPoint {
    private final int start;
    private final int end;
    private final int width;

    public BarDataPoint(int start, int end, int width) {
        this.start = start;
        this.end = end;
        this.width = width;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getWidth() {
        return width;
    }
}
