package com.dradarex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a range point as a filled circle at (xpos, ypos) with a rounded bar over it spanning low
 * to high.
 */
public class MarkerRenderer extends BasePainter {

    /**
     * Reused on every draw so no RectF is allocated per marker; each call overwrites all four
     * edges.
     */
    public RectF viewport;

    public MarkerRenderer(Paint paint, LayoutConfig config) {
        super(paint, config);
        viewport = new RectF();
    }

    /**
     * @param canvas the canvas to draw on.
     * @param dataPoint   the range data point to be drawn.
     * @param xpos        the x pos to draw at.
     * @param ypos        the y pos to draw at.
     */
    public void drawMarker(Canvas canvas, DataPoint dataPoint, int xpos, int ypos) {
        // width or height depends on orientation.

        if (!(dataPoint instanceof RangeDataPoint)) return;

        RangeDataPoint rangeDataPoint = (RangeDataPoint)dataPoint;
        int low = rangeDataPoint.getLow();
        int high = rangeDataPoint.getHigh();


        int outerMarkerSize = config.getSize();
        int outerMarkerColor = config.getOffset();
        int activeMarkerColor = config.getGap();
        // The bar's thickness is twice the marker size, centred on the point. For example, ypos
        // 100 and size 8 give top 92 and bottom 108.
        if (config.getOrientation() == Orientation.HORIZONTAL) {
            // low = left, high = right.
            viewport.left = low;
            viewport.right = high;
            viewport.top = ypos - outerMarkerSize;
            viewport.bottom = ypos + outerMarkerSize;
        } else {
            // low = top, high = bottom
            viewport.left = xpos - outerMarkerSize;
            viewport.right = xpos + outerMarkerSize;
            viewport.top = low;
            viewport.bottom = high;
        }

        // The circle is drawn first so the rounded bar paints over it.
        paint.setColor(outerMarkerColor);
        canvas.drawCircle(xpos, ypos, outerMarkerSize, paint);
        paint.setColor(activeMarkerColor);
        canvas.drawRoundRect(viewport, outerMarkerSize, outerMarkerSize, paint);
    }

}
