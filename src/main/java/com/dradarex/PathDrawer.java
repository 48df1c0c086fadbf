package com.dradarex;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.android.material.shadow.ShadowRenderer;

/**
 * Draws the shadow of a shape's arcs and lines at the given elevation.
 */
public class PathDrawer extends ShadowRenderer {
    public void drawArc(Canvas canvas, Matrix matrix, RectF bounds, int elevation, float startAngle, float sweepAngle) {
        drawCornerShadow(canvas, matrix, bounds, elevation, startAngle, sweepAngle);
    }

    public void drawLine(Canvas canvas, Matrix matrix, RectF bounds, int elevation) {
        drawEdgeShadow(canvas, matrix, bounds, elevation);
    }
}
