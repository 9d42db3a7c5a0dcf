package com.example.myapp.UserInterface;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/** Contains the shadow specs encapsulated by an object. */
class ShadowSpec {

  /** Shadow color. */
  int color;

  /** Shadow x offset. */
  float dx;

  /** Shadow y offset. */
  float dy;

  /** Shadow radius. */
  private float radius;

  private BlurMaskFilter blurFilter;

  /**
   * Returns this so setting and using the spec can be chained.
   */
  ShadowSpec setShadow(int color, float dx, float dy, float radius) {
    this.color = color;
    this.dx = dx;
    this.dy = dy;
    // The blur filter depends only on the radius, so it is kept until the radius changes.
    if (this.radius != radius) {
      blurFilter = null;
      this.radius = radius;
    }
    return this;
  }

  /** Applies the shadow parameters to the given paint. */
  void applyTo(Paint paint) {
    // A zero or negative radius leaves the paint without a blur filter.
    if (radius <= 0) {
      return;
    }
    if (blurFilter == null) {
      blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
    }
    paint.setMaskFilter(blurFilter);
  }

}
