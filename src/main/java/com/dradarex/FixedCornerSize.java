/*
 * Corner size that returns the same radius whatever the bounds, with equality and hashing based on
 * that radius.
 */
package com.dradarex;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
  private final float radius;

  public FixedCornerSize(float radius) {
      this.radius = radius;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true; 
    if (!(o instanceof FixedCornerSize))
      return false; 
    // Radii are compared as primitive floats, so two instances holding NaN are never equal.
    return !(this.radius != ((FixedCornerSize)o).radius);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] { Float.valueOf(this.radius) });
  }

  @Override
  public float getCornerSize(RectF bounds) {
    return this.radius;
  }
}
