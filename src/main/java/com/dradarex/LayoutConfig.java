package com.dradarex;

/**
 * The markers' layout: their size, offset and gap, and whether they run horizontally or vertically.
 */
public class LayoutConfig {
    private final int size;
    private final int offset;
    private final int gap;
    private final Orientation orientation;

    public LayoutConfig(int size, int offset, int gap, Orientation orientation) {
        this.size = size;
        this.offset = offset;
        this.gap = gap;
        this.orientation = orientation;
    }

    public int getSize() {
        return size;
    }

    public int getOffset() {
        return offset;
    }

    public int getGap() {
        return gap;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
