/*
 * Draws two fixed vector pictures onto a Canvas: a 100 by 200 card with a vertical shaded fill and
 * a blurred-shadow outline, and a 240 by 240 icon made of a filled shape, a caller-supplied label
 * and a short curved stroke. Each drawing first maps its design box into the target frame through
 * computeFitRect and the chosen ResizingBehavior, then draws in design coordinates. Paints, paths,
 * rects and shader caches live in static nested classes and are shared by every call. Every canvas
 * save or layer is restored before a draw method returns.
 */
package com.example.myapp.UserInterface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

public abstract class SlotMachineMedia {

  /**
   * Selects how computeFitRect maps a design box into a target frame: uniform scale to fit inside,
   * uniform scale to cover, independent x and y scaling, or unscaled and centered.
   */
  public enum ResizingBehavior {
    AspectFit,
    AspectFill,
    Stretch,
    Center,
  }

  /** Draws the card background. */
  public static void drawCardBackground(Canvas canvas, RectF targetFrame) {
    // AspectFill makes the card cover the whole target frame, spilling past it on one axis when
    // aspect ratios differ.
    drawShadowedCard(canvas, targetFrame, ResizingBehavior.AspectFill);
  }

  /** Draws the labeled icon fitted into the target frame. */
  public static void drawFitted(Canvas canvas, Context context, int color, String letter, RectF targetFrame) {
    drawLabeledIcon(canvas, context, targetFrame, ResizingBehavior.AspectFit, color, letter);
  }

  public static void drawShadowedCard(Canvas canvas, RectF targetFrame, ResizingBehavior resizing) {
    Paint paint = CardCache.fillPaint;
    int color0 = Color.argb(100, 0, 0, 0);
    int color1 = Color.argb(0, 255, 255, 255);
    // Built once and then reused. The stops at 0.26 and 0.71 of the 200-unit height make the fill
    // darkest at the top and bottom edges, fading to transparent by y 52 and staying transparent
    // until y 142.
    if (CardCache.gradient == null) {
      CardCache.gradient = new ColorGradient(
          new int[] {color0, color1, color1, color0},
          new float[] {0.0f, 0.26f, 0.71f, 1.0f});
    }
    ColorGradient gradient = CardCache.gradient;
    // Zero offsets center the blur on the outline; setShadow keeps the cached blur filter while
    // the radius stays 5.
    ShadowSpec shadow = CardCache.shadow.setShadow(Color.GRAY, 0.0f, 0.0f, 5.0f);
    canvas.save();
    {
      // Resize
      final RectF frame = CardCache.fitRect;
      computeFitRect(resizing, CardCache.cardBounds, targetFrame, frame);
      canvas.translate(frame.left, frame.top);
      // Maps design units to frame units. For example, a 300 by 300 target with AspectFill gives a
      // 300 by 600 frame, so both axes scale by 3 and the card extends 150 units above and below
      // the target.
      canvas.scale(frame.width() / 100f, frame.height() / 200f);
    }
    {
      // Fill
      RectF cardRect = CardCache.cardRect;
      cardRect.set(0.0f, 0.0f, 100.0f, 200.0f);
      Path fillPath = CardCache.fillPath;
      fillPath.reset();
      fillPath.addRect(cardRect, Path.Direction.CW);
      // The paint is shared with the stroke step below, so reset clears what the previous step or
      // call left on it.
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);
      // The shader runs vertically along x 50 over the full card height, and since these endpoints
      // and the description never change, the cache returns the same shader after the first call.
      paint.setShader(CardCache.gradientCache.getOrCreate(gradient, 50.0f, 0.0f, 50.0f, 200.0f));
      canvas.drawPath(fillPath, paint);
    }
    {
      // Stroke Draw
      RectF strokeRect = CardCache.strokeRect;
      strokeRect.set(0.0f, 0.0f, 100.0f, 200.0f);
      Path strokePath = CardCache.strokePath;
      strokePath.reset();
      strokePath.addRect(strokeRect, Path.Direction.CW);
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      paint.setStrokeWidth(1.0f);
      paint.setStrokeMiter(10.0f);
      // Shadow Draw
      {
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        // An offscreen layer collects the blurred outline on its own, so the tinting below touches
        // only the shadow and not what is already on the canvas.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        canvas.translate(shadow.dx, shadow.dy);
        final Paint strokeShadowPaint = CardCache.strokePaint;
        // The copy takes the stroke settings and alone receives the blur mask, leaving paint
        // unblurred for the sharp outline drawn afterwards.
        strokeShadowPaint.set(paint);
        shadow.applyTo(strokeShadowPaint);
        canvas.drawPath(strokePath, strokeShadowPaint);
        // This transfer mode is used by the layer opened next: when that layer is restored, its
        // pixels survive only where the blurred outline has coverage.
        strokeShadowPaint.setXfermode(XferModeCache.srcInMode);
        // Complex shadow
        canvas.saveLayer(null, strokeShadowPaint, Canvas.ALL_SAVE_FLAG);
        // Floods the inner layer with the shadow color, which SRC_IN then trims to the blurred
        // outline's shape on restore.
        canvas.drawColor(shadow.color);
        canvas.restore();
        // Restores close the SRC_IN layer and then the alpha layer, compositing the tinted shadow
        // onto the canvas and undoing the shadow offset before the sharp outline is drawn on top.
        canvas.restore();
      }
      canvas.drawPath(strokePath, paint);
      canvas.restore();
    }
    canvas.restore();
  }

  /**
   * Draws in a 240 by 240 design box: the filled shape, the label in its text box, then the curved
   * stroke, all in fillColor.
   */
  public static void drawLabeledIcon(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, int fillColor, String letter) {
    Paint paint = IconCache.paint;
    canvas.save();
    {
      final RectF frame = IconCache.fitRect;
      computeFitRect(resizing, IconCache.viewBox, targetFrame, frame);
      canvas.translate(frame.left, frame.top);
      // For AspectFit into a 120 by 60 target, xRatio is 0.5 and yRatio is 0.25, so the scale 0.25
      // gives a 60 by 60 frame centered horizontally.
      canvas.scale(frame.width() / 240f, frame.height() / 240f);
    }
    {
      IconCache.shapeBounds.set(18.0f, 31.0f, 209.0f, 210.0f);
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(fillColor);
      canvas.drawPath(IconCache.getShapePath(), paint);
    }
    {
      final RectF textRect = IconCache.textBounds;
      textRect.set(65.0f, 87.0f, 231.0f, 153.0f);
      final TextPaint textPaint = IconCache.textPaint;
      textPaint.reset();
      textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      textPaint.setColor(fillColor);
      textPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
      textPaint.setTextSize(80f);
      // The layout wraps at the 166-unit box width, and ALIGN_OPPOSITE pushes left-to-right text
      // against the box's right edge at x 231.
      final Layout layout = IconCache.layoutCache.getLayout(
          (int) textRect.width(),
          Layout.Alignment.ALIGN_OPPOSITE,
          letter,
          textPaint);
      canvas.save();
      canvas.clipRect(textRect);
      // Centers the layout vertically: the box is 66 units tall, so a 40-unit-tall layout starts
      // 13 units below y 87.
      canvas.translate(textRect.left, textRect.top + (textRect.height() - layout.getHeight()) / 2.0f);
      layout.draw(canvas);
      canvas.restore();
    }
    {
      IconCache.strokeBounds.set(47.5f, 61.0f, 75.0f, 86.5f);
      Path strokePath = IconCache.strokePath;
      strokePath.reset();
      strokePath.moveTo(47.5f, 86.5f);
      strokePath.cubicTo(47.5f, 86.5f, 48.75f, 75.25f, 55.0f, 68.0f);
      strokePath.cubicTo(61.25f, 60.75f, 75.0f, 61.0f, 75.0f, 61.0f);
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      paint.setStrokeWidth(10.0f);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeMiter(10.0f);
      {
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(fillColor);
        canvas.drawPath(strokePath, paint);
        canvas.restore();
      }
    }
    canvas.restore();
  }

  /** Computes the fitted rect for the target based on the resizing behavior of the view box. */
  public static void computeFitRect(ResizingBehavior resizing, RectF viewBox, RectF targetFrame, RectF fitRect) {
    // A target equal to the view box, or a null target, gives back the view box itself, so the
    // drawing is not scaled.
    if (viewBox.equals(targetFrame) || targetFrame == null) {
      fitRect.set(viewBox);
      return;
    }
    // Stretch copies the target, so the callers' canvas.scale uses different x and y factors and
    // distorts the drawing.
    if (resizing == ResizingBehavior.Stretch) {
      fitRect.set(targetFrame);
      return;
    }
    final float xRatio = Math.abs(targetFrame.width() / viewBox.width());
    final float yRatio = Math.abs(targetFrame.height() / viewBox.height());
    float scale = 0.0f;
    switch (resizing) {
      case AspectFit:
        scale = Math.min(xRatio, yRatio);
        break;
      case AspectFill:
        scale = Math.max(xRatio, yRatio);
        break;
      case Center:
        scale = 1.0f;
        break;
    }
    // The scaled box is centered on the target, so AspectFill overflows it on one axis and Center
    // may be larger or smaller than the target.
    final float newWidth = Math.abs(viewBox.width() * scale);
    final float newHeight = Math.abs(viewBox.height() * scale);
    fitRect.set(
        targetFrame.centerX() - newWidth / 2,
        targetFrame.centerY() - newHeight / 2,
        targetFrame.centerX() + newWidth / 2,
        targetFrame.centerY() + newHeight / 2);
  }

  /**
   * Static drawing objects reused by drawLabeledIcon; viewBox fixes the 240 by 240 design box used
   * for fitting.
   */
  public abstract static class IconCache {
    private static Paint paint = new Paint();
    private static Path shapePath;
    private static RectF viewBox = new RectF(0, 0, 240, 240);
    private static RectF fitRect = new RectF();
    private static RectF shapeBounds = new RectF();
    private static RectF textBounds = new RectF();
    private static TextPaint textPaint = new TextPaint();
    private static TextLayoutCache layoutCache = new TextLayoutCache();
    private static RectF strokeBounds = new RectF();
    private static Path strokePath = new Path();

    public static Path getShapePath() {
      // The path is built on the first call, and the same closed Path is returned on every later
      // call.
      if (shapePath == null) {
        shapePath = new Path();
        shapePath.reset();
        shapePath.moveTo(67.33f, 31.14f);
        shapePath.cubicTo(54.17f, 32.29f, 43.17f, 37.39f, 33.98f, 46.6f);
        shapePath.cubicTo(23.9f, 56.68f, 18.76f, 68.5f, 18.06f, 83.18f);
        shapePath.cubicTo(17.79f, 88.59f, 18.42f, 93.47f, 20.23f, 100.44f);
        shapePath.cubicTo(24.84f, 118.14f, 36.54f, 138.4f, 53.08f, 157.31f);
        shapePath.cubicTo(56.46f, 161.17f, 59.04f, 163.89f, 65.07f, 169.97f);
        shapePath.cubicTo(76.82f, 181.84f, 87.69f, 191.23f, 103.0f, 202.74f);
        shapePath.cubicTo(109.18f, 207.37f, 112.6f, 209.8f, 113.17f, 209.91f);
        shapePath.lineTo(113.65f, 210.0f);
        shapePath.lineTo(113.65f, 194.26f);
        shapePath.lineTo(113.28f, 194.11f);
        shapePath.cubicTo(111.76f, 193.53f, 93.83f, 179.18f, 86.68f, 172.8f);
        shapePath.cubicTo(78.64f, 165.65f, 68.62f, 155.55f, 62.41f, 148.38f);
        shapePath.cubicTo(54.59f, 139.35f, 47.27f, 129.01f, 41.97f, 119.54f);
        shapePath.cubicTo(40.37f, 116.67f, 37.37f, 110.5f, 36.15f, 107.56f);
        shapePath.cubicTo(34.06f, 102.51f, 32.08f, 95.84f, 31.24f, 91.0f);
        shapePath.cubicTo(30.95f, 89.23f, 30.92f, 88.67f, 30.99f, 84.78f);
        shapePath.cubicTo(31.1f, 79.05f, 31.51f, 76.44f, 32.98f, 71.95f);
        shapePath.cubicTo(33.92f, 69.09f, 35.89f, 65.04f, 37.58f, 62.46f);
        shapePath.cubicTo(42.44f, 55.12f, 49.68f, 49.3f, 57.75f, 46.3f);
        shapePath.cubicTo(64.79f, 43.67f, 73.62f, 43.01f, 80.71f, 44.59f);
        shapePath.cubicTo(89.71f, 46.58f, 97.63f, 51.62f, 104.5f, 59.74f);
        shapePath.cubicTo(105.4f, 60.81f, 107.42f, 63.32f, 108.99f, 65.31f);
        shapePath.cubicTo(112.6f, 69.88f, 112.99f, 70.31f, 113.59f, 70.31f);
        shapePath.cubicTo(114.2f, 70.31f, 114.31f, 70.19f, 118.35f, 65.1f);
        shapePath.cubicTo(122.7f, 59.6f, 124.16f, 57.9f, 126.62f, 55.46f);
        shapePath.cubicTo(133.02f, 49.1f, 141.06f, 45.21f, 150.53f, 43.94f);
        shapePath.cubicTo(152.83f, 43.63f, 157.82f, 43.58f, 159.98f, 43.86f);
        shapePath.cubicTo(167.94f, 44.87f, 175.48f, 48.26f, 182.06f, 53.8f);
        shapePath.cubicTo(188.43f, 59.15f, 192.92f, 66.41f, 195.04f, 74.79f);
        shapePath.cubicTo(195.63f, 77.13f, 196.11f, 79.83f, 196.28f, 81.7f);
        shapePath.lineTo(196.39f, 82.91f);
        shapePath.lineTo(209.0f, 82.91f);
        shapePath.lineTo(208.91f, 80.77f);
        shapePath.cubicTo(208.72f, 76.91f, 207.82f, 72.26f, 206.37f, 67.8f);
        shapePath.cubicTo(203.67f, 59.48f, 199.67f, 52.91f, 193.73f, 46.99f);
        shapePath.cubicTo(186.55f, 39.83f, 176.49f, 34.2f, 167.21f, 32.14f);
        shapePath.cubicTo(162.97f, 31.19f, 161.58f, 31.06f, 155.94f, 31.06f);
        shapePath.cubicTo(150.28f, 31.05f, 149.05f, 31.16f, 144.59f, 32.06f);
        shapePath.cubicTo(140.3f, 32.93f, 136.43f, 34.16f, 132.68f, 35.84f);
        shapePath.cubicTo(126.62f, 38.56f, 120.53f, 42.97f, 116.09f, 47.84f);
        shapePath.cubicTo(114.21f, 49.91f, 113.82f, 50.21f, 113.28f, 49.91f);
        shapePath.cubicTo(113.06f, 49.8f, 112.27f, 49.02f, 111.52f, 48.2f);
        shapePath.cubicTo(109.22f, 45.65f, 105.97f, 42.83f, 102.69f, 40.53f);
        shapePath.cubicTo(94.95f, 35.12f, 86.17f, 31.9f, 77.07f, 31.14f);
        shapePath.cubicTo(74.8f, 30.95f, 69.53f, 30.95f, 67.33f, 31.14f);
        shapePath.close();
      }
      return shapePath;
    }
  }

  private abstract static class XferModeCache {
    static PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
  }

  /**
   * Static drawing objects reused by drawShadowedCard; cardBounds fixes the 100 by 200 design box
   * that computeFitRect maps into the target.
   */
  private abstract static class CardCache {
    private static Paint fillPaint = new Paint();
    private static Paint strokePaint = new Paint();
    private static ColorGradient gradient = null;
    private static ShadowSpec shadow = new ShadowSpec();
    private static RectF cardBounds = new RectF(0.0f, 0.0f, 100.0f, 200.0f);
    private static RectF fitRect = new RectF();
    private static RectF cardRect = new RectF();
    private static Path fillPath = new Path();
    private static GradientCache gradientCache = new GradientCache();
    private static RectF strokeRect = new RectF();
    private static Path strokePath = new Path();
  }

}
