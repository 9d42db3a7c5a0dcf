/*
 * Describes a gradient as parallel arrays of colors and stop positions, builds a clamped
 * LinearGradient along a given line, and compares two descriptions by array contents.
 */
package com.example.myapp.UserInterface;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.Arrays;

class ColorGradient {

  private int[] colors;

  private float[] positions;

  /**
   * With null positions the stops are spread evenly from 0 to 1, so three colors get 0, 0.5 and 1.
   * Both arrays are stored by reference.
   */
  public ColorGradient(int[] colors, float[] positions) {
    if (positions == null) {
      int length = colors.length;
      positions = new float[length];
      for (int i = 0; i < length; i++) {
        positions[i] = i / (float) (length - 1);
      }
    }
    this.colors = colors;
    this.positions = positions;
  }

  public LinearGradient createShader(float x0, float y0, float x1, float y1) {
    return new LinearGradient(
        x0,
        y0,
        x1,
        y1,
        colors,
        positions,
        Shader.TileMode.CLAMP);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ColorGradient)) {
      return false;
    }
    ColorGradient obj = (ColorGradient) other;
    return Arrays.equals(colors, obj.colors) && Arrays.equals(positions, obj.positions);
  }

}
