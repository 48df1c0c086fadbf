package com.dradarex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * A MaterialShapeDrawable whose elevation overlay counts the elevation of the views it sits in.
 */
public class ElevationDrawable extends MaterialShapeDrawable {
    public ElevationDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Whether the drawable tints itself by its elevation, so the parents' elevation matters.
     */
    public boolean hasShadow() {
        return isElevationOverlayEnabled();
    }

    public void applyOutline(float parentAbsoluteElevation) {
        setParentAbsoluteElevation(parentAbsoluteElevation);
    }
}
