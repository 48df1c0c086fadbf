package com.dradarex;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {

  private final CornerSize inner;

  private final float offset;

  /**
   * Wraps another {@link CornerSize} by adding some pixels.
   *
   * @param offset the number of pixels added to the wrapped {@link CornerSize}. The offset can be
   *               negative; resulting sizes below 0 are clipped to 0.
   * @param other  the {@link CornerSize} to wrap
   */
  public OffsetCornerSize(float offset, CornerSize other) {
    // Nested offsets are flattened, so inner is never an OffsetCornerSize. For example,
    // OffsetCornerSize(2, OffsetCornerSize(3, x)) stores offset 5 and inner x.
    while (other instanceof OffsetCornerSize) {
      offset += ((OffsetCornerSize) other).offset;
      other = ((OffsetCornerSize) other).inner;
    }
    this.inner = other;
    this.offset = offset;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OffsetCornerSize)) {
      return false;
    }
    OffsetCornerSize that = (OffsetCornerSize) o;
    // Compares the flattened form, so different nestings with the same total offset and inner are
    // equal.
    return inner.equals(that.inner) && offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{inner, offset});
  }

  @Override
  public float getCornerSize(RectF bounds) {
    // Clamped at zero. For example, an inner size of 4 with offset -6 gives 0, not -2.
    return Math.max(0f, inner.getCornerSize(bounds) + offset);
  }
}
