/*
 * Marker renderer that draws only bar data points. For each one it draws a circle at the point in
 * the border colour, then a rounded rectangle over the bar's start-to-end span in the indicator
 * colour. The orientation decides whether that span runs along x or along y. It reuses the
 * parent's rectangle and paint, so the paint is left set to the indicator colour after each call.
 */
package com.dradarex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundIndicatorDrawer extends MarkerRenderer {

    public RoundIndicatorDrawer(Paint paint,
                                LayoutConfig config) {
        super(paint, config);
    }

    @Override
    public void drawMarker(Canvas canvas, DataPoint dataPoint, int x, int y) {
        // The rectangle and the config are the parent's.
        RectF bounds = viewport;
        LayoutConfig layoutConfig = config;
        // only bar data points are drawn
        if (!(dataPoint instanceof BarDataPoint)) {
            return;
        }

        BarDataPoint barDataPoint = (BarDataPoint) dataPoint;
        int from = barDataPoint.getStart();
        int to = barDataPoint.getEnd();
        // Half the bar width; for example, a width of 10 gives 5, so a horizontal bar spans y-5 to
        // y+5. Integer division drops the remainder for odd widths.
        int height = barDataPoint.getWidth()/2;
        // The config's size, offset and gap are used here as the radius, the border colour and the
        // indicator colour, in that order.
        int radius = layoutConfig.getSize();
        int borderColor = layoutConfig.getOffset();
        int indicatorColor = layoutConfig.getGap();

        // Horizontal bars run from start to end along x, centred on y. Otherwise they run along y,
        // centred on x.
        if (layoutConfig.getOrientation() == Orientation.HORIZONTAL) {
            bounds.left = from;
            bounds.right = to;
            bounds.top = y - height;
            bounds.bottom = y + height;
        } else {
            bounds.left = x - height;
            bounds.right = x + height;
            bounds.top = from;
            bounds.bottom = to;
        }

        paint.setColor(borderColor);
        canvas.drawCircle(x, y, radius, paint);

        paint.setColor(indicatorColor);
        // The rectangle's corner radius matches the circle's radius, and it is drawn second so it
        // covers the circle where they overlap.
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
