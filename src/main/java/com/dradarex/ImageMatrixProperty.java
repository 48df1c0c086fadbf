/*
 * Exposes an ImageView's image matrix as an animatable Property.
 */
package com.dradarex;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {

  private final Matrix matrix = new Matrix();

  public ImageMatrixProperty() {
    super(Matrix.class, "imageMatrixProperty");
  }

  @Override
  public Matrix get(ImageView object) {
    // get copies into one reused Matrix, so each call overwrites the previous result; callers must
    // copy a value they keep.
    matrix.set(object.getImageMatrix());
    return matrix;
  }

  @Override
  public void set(ImageView object, Matrix value) {
    object.setImageMatrix(value);
  }
}
