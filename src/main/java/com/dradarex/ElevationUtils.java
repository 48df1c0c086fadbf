/*
 * Builds corner and edge shape treatments from an int type, and applies elevation to views whose
 * background is an ElevationDrawable. setElevation and refreshElevation both check the background
 * type first and do nothing for any other background. refreshElevation then defers to
 * updateElevation, which reapplies the outline only when the drawable has a shadow. It passes in
 * the summed elevation of the view's ancestors.
 */
package com.dradarex;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

public class ElevationUtils {
    static CornerTreatment createShape(int shapeType) {
        // 0 gives the rounded corner and 1 the cut one; any other value falls back to the
        // default shape rather than failing.
        switch (shapeType) {
            case 0:
                return new RoundedCornerTreatment();
            case 1:
                return new CutCornerTreatment();
            default:
                return createDefaultShape();
        }
    }

    /**
     * Gives the same treatment as case 0 of createShape, so unknown types look rounded.
     */
    static CornerTreatment createDefaultShape() {
        return new RoundedCornerTreatment();
    }

    /**
     * A plain EdgeTreatment, which draws a straight edge.
     */
    static EdgeTreatment createEmptyShape() {
        return new EdgeTreatment();
    }

    public static void setElevation(View view, float f) {
        Drawable background = view.getBackground();
        if (background instanceof ElevationDrawable) {
            ((ElevationDrawable) background).setElevation(f);
        }
    }

    public static void updateElevation(View view, ElevationDrawable elevationDrawable) {
        if (elevationDrawable.hasShadow()) {
            // Ancestor elevation is included so the shadow matches the view's absolute height on
            // screen, not just its own elevation.
            elevationDrawable.applyOutline(ViewUtils.getParentAbsoluteElevation(view));
        }
    }

    public static void refreshElevation(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ElevationDrawable) {
            updateElevation(view, (ElevationDrawable) background);
        }
    }
}
