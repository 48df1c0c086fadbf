package com.dradarex;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Implemented by classes whose shape can be set through a {@link ShapeAppearanceModel}.
 */
public interface ShapeAppearanceHolder {
    /**
     * Applies the given model as this object's shape appearance.
     */
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
