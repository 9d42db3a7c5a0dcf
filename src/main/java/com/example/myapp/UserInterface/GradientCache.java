/*
 * Keeps one LinearGradient and rebuilds it only when the line endpoints or the gradient
 * description differ from the previous call.
 */
package com.example.myapp.UserInterface;

import android.graphics.LinearGradient;

class GradientCache {

  private ColorGradient gradientSpec;
  private float startX;
  private float startY;
  private float endX;
  private float endY;
  private LinearGradient gradient;

  LinearGradient getOrCreate(ColorGradient spec, float x0, float y0, float x1, float y1) {
    // The null check short-circuits first, so gradientSpec, still null on the first call, is never
    // dereferenced.
    if (gradient == null
        || startX != x0
        || startY != y0
        || endX != x1
        || endY != y1
        || !gradientSpec.equals(spec)) {
      startX = x0;
      startY = y0;
      endX = x1;
      endY = y1;
      gradientSpec = spec;
      gradient = gradientSpec.createShader(startX, startY, endX, endY);
    }
    return gradient;
  }

}
