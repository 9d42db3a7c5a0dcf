/*
 * Holds one StaticLayout and rebuilds it only when the width, alignment, text or paint passed in
 * differ from the previous call; text and paint are compared with equals.
 */
package com.example.myapp.UserInterface;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class TextLayoutCache {

  private int width;
  private Layout.Alignment alignment;
  private CharSequence text;
  private TextPaint paint;
  private StaticLayout layout;

  StaticLayout getLayout(
      int width,
      Layout.Alignment alignment,
      CharSequence text,
      TextPaint paint) {
    // A null layout short-circuits the check, so the first call never dereferences the still-null
    // text and paint fields.
    if (layout == null
        || this.width != width
        || this.alignment != alignment
        || !this.text.equals(text)
        || !this.paint.equals(paint)) {
      this.width = width;
      this.alignment = alignment;
      this.text = text;
      this.paint = paint;
      layout = new StaticLayout(
          text,
          paint,
          width,
          alignment,
          1.0f /* spacingMult */,
          0.0f /* spacingAdd */,
          false /* includePad */);

    }
    return layout;
  }

}
