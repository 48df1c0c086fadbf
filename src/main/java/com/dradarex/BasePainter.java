package com.dradarex;

import android.graphics.Paint;

/**
 * Base of the marker drawers: the paint they share and the layout config they draw by.
 */
public class BasePainter {
    protected final Paint paint;
    protected final LayoutConfig config;

    public BasePainter(Paint paint, LayoutConfig config) {
        this.paint = paint;
        this.config = config;
    }
}
