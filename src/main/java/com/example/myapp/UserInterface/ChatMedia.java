/*
 * Static drawing routines render three vector graphics, an arrow, a progress ring with an optional
 * label and a label pin, each designed in a 120 by 120 unit space. Every draw method saves the
 * canvas, uses fitRect to map that space onto the caller's frame with a translate and scale, draws
 * its paths and text in design units, and restores the canvas before returning. Each graphic keeps
 * its Paint, Path and RectF scratch objects in a static nested holder and resets them before use,
 * so all calls to the same method share those objects.
 */
package com.example.myapp.UserInterface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;

import com.example.myapp.ColorResources;
import com.example.myapp.IntegerIds;
import com.example.myapp.MyApplication;

import java.util.Stack;

abstract public class ChatMedia {
    /**
     * Scratch objects for drawArrow, created once and overwritten on every call; viewBox is the
     * 120-unit design space that fitRect scales.
     */
    private static abstract class ArrowAssets {
        private static Paint paint = new Paint();

        private static RectF viewBox = new RectF(0.0f, 0.0f, 120.0f, 120.0f);
        private static RectF destRect = new RectF();
        private static RectF shapeRect = new RectF();
        private static Path trianglePath = new Path();
        private static RectF stemRect = new RectF();
        private static Path stemPath = new Path();
    }

    /**
     * Fills a triangle, then strokes the same path in white with a 1-unit line, then repeats both
     * passes for a second triangle drawn in a coordinate system moved to (58.07, 41.45) and
     * rotated. Coordinates are design units, so the stroke width also scales with the frame.
     */
    public static void drawArrow(Canvas canvas, RectF resizedFrame, ResizingBehavior resizing) {
        Stack<Matrix> progressStyleTransforms = new Stack<Matrix>();
        progressStyleTransforms.push(new Matrix());
        Paint paint = ChatMedia.ArrowAssets.paint;
        int arrowsColor = Color.argb(255, 255, 255, 255);

        {
            canvas.save();

            // Resize to Target Frame
            {
                RectF resizedTarget = ChatMedia.ArrowAssets.destRect;
                ChatMedia.fitRect(resizing, ChatMedia.ArrowAssets.viewBox, resizedFrame, resizedTarget);
                canvas.translate(resizedTarget.left, resizedTarget.top);
                // With a frame of (0, 0, 60, 60) and AspectFit, fitRect returns the frame itself,
                // the scale is 0.5 on both axes, and the triangle's tip at (108, 17.06) lands at
                // (54, 8.53).
                canvas.scale(resizedTarget.width() / 120.0f, resizedTarget.height() / 120.0f);
            }

            RectF arrowRect = ChatMedia.ArrowAssets.shapeRect;
            arrowRect.set(48.99f, 17.06f, 108.0f, 109.0f);



            // Triangle Drawing
            Path trianglePath = ChatMedia.ArrowAssets.trianglePath;
            trianglePath.reset();
            trianglePath.moveTo(67.43f, 109.0f);
            trianglePath.lineTo(108.0f, 17.06f);
            trianglePath.lineTo(48.99f, 75.9f);
            trianglePath.lineTo(67.43f, 109.0f);
            trianglePath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(arrowsColor);
            canvas.drawPath(trianglePath, paint);
            // reset drops the fill style and colour from the previous pass, so the stroke pass
            // starts from defaults plus only the settings made below.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);

            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(trianglePath, paint);
            canvas.restore();

            canvas.save();

            // Apply Transformation
            canvas.translate(58.07f, 41.45f);
            progressStyleTransforms.peek().postTranslate(58.07f, 41.45f);
            // The stem's points are given relative to this translated and rotated origin, so the
            // two canvas calls must come before the path is drawn.
            canvas.rotate(-89.07f);
            progressStyleTransforms.peek().postRotate(-89.07f);

            RectF arrowRect2 = ChatMedia.ArrowAssets.stemRect;
            arrowRect2.set(-29.42f, -46.1f, -29.42f + 58.84f, -46.1f + 92.2f);

            // Stem Drawing
            Path stemPath = ChatMedia.ArrowAssets.stemPath;
            stemPath.reset();
            stemPath.moveTo(-11.03f, -46.1f);
            stemPath.lineTo(29.42f, 46.1f);
            stemPath.lineTo(-29.42f, -12.91f);
            stemPath.lineTo(-11.03f, -46.1f);
            stemPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(arrowsColor);
            canvas.drawPath(stemPath, paint);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);

            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(stemPath, paint);
            canvas.restore();

            // The first restore undoes the stem's translate and rotate saved before the stem, the
            // second undoes the frame fit; with either missing the caller's canvas would stay
            // transformed.
            canvas.restore();
            canvas.restore();
        }
    }

    /**
     * AspectFit fits the source inside the target, AspectFill covers the target, Stretch copies
     * the target, and Center keeps the source size; all but Stretch are centred on the target.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * Writes into the caller-owned result instead of returning a new rectangle. A null target, or
     * one equal to rect, yields a copy of rect. For rect 120 by 120 and target (0, 0, 200, 100)
     * the ratios are 1.667 and 0.833: AspectFit uses 0.833 and gives (50, 0, 150, 100), AspectFill
     * uses 1.667 and gives (0, -50, 200, 150), and Center gives (40, -10, 160, 110).
     */
    public static void fitRect(ResizingBehavior resizing, RectF rect, RectF target, RectF result) {
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        if (resizing == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        float resizedWidthRatio = Math.abs(target.width() / rect.width());
        float resizedHeightRatio = Math.abs(target.height() / rect.height());
        float ratio = 0.0f;

        switch (resizing) {
            case AspectFit:
                ratio = Math.min(resizedWidthRatio, resizedHeightRatio);

                break;
            case AspectFill:
                ratio = Math.max(resizedWidthRatio, resizedHeightRatio);
                break;
            case Center:
                ratio = 1.0f;
                break;
            default:
                break;
        }

        float newWidth = Math.abs(rect.width() * ratio);
        float newHeight = Math.abs(rect.height() * ratio);

        result.set(target.centerX() - newWidth / 2, target.centerY() - newHeight / 2, target.centerX() + newWidth / 2, target.centerY() + newHeight / 2);
    }

    private static abstract class ProgressAssets {

        private static Paint paint = new Paint();

        private static RectF viewBox = new RectF(0.0f, 0.0f, 120.0f, 120.0f);
        private static RectF destRect = new RectF();
        private static RectF circleRect = new RectF();
        private static Path circlePath = new Path();
        private static RectF arcRect = new RectF();
        private static Path arcPath = new Path();
        private static RectF labelRect = new RectF();

        private static TextPaint textPaint = new TextPaint();
        private static TextLayoutCache layoutFactory = new TextLayoutCache();
    }

    /**
     * Strokes a full circle of radius 55 around (60, 60) as the track, then an arc over it with
     * the same 8-unit stroke and a second colour, so the arc covers part of the track. The label,
     * when given, is drawn last so it lies above both rings.
     */
    static public void drawProgressRing(Canvas canvas, Context context, RectF resizedFrame, ResizingBehavior resizing, float angle, String label) {
        Paint paint = ChatMedia.ProgressAssets.paint;
        int progressStyleBaseColor = Color.argb(255, 112, 112, 112);
        int progressStyleTrackColor = Color.argb(255, 202, 10, 116);

        {
            canvas.save();

            // Resize to Target Frame
            {
                RectF resizedTarget = ChatMedia.ProgressAssets.destRect;
                ChatMedia.fitRect(resizing, ChatMedia.ProgressAssets.viewBox, resizedFrame, resizedTarget);
                canvas.translate(resizedTarget.left, resizedTarget.top);
                canvas.scale(resizedTarget.width() / 120.0f, resizedTarget.height() / 120.0f);
            }

            // Oval Drawing
            {
                RectF ovalRect = ChatMedia.ProgressAssets.circleRect;
                ovalRect.set(5.0f, 5.0f, 115.0f, 115.0f);
                Path ovalPath = ChatMedia.ProgressAssets.circlePath;
                ovalPath.reset();
                ovalPath.addOval(ovalRect, Path.Direction.CW);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(8);
                paint.setStrokeMiter(10);

                canvas.save();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(progressStyleBaseColor);
                canvas.drawPath(ovalPath, paint);
                canvas.restore();
            }
            // Progress Drawing
            {
                RectF progressRect = ChatMedia.ProgressAssets.arcRect;
                progressRect.set(5.0f, 5.0f, 115.0f, 115.0f);
                Path progressPath = ChatMedia.ProgressAssets.arcPath;
                progressPath.reset();
                // Android arc angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock.
                // The sweep is 90 minus angle, and for angle above 90 whole turns are added to
                // keep it between 0 and 360: angle 90 gives an empty arc, 0 a quarter ring, -270 a
                // full ring, and 180 gives (180 - 90) / 360 rounded up to 1, so 90 - 180 + 360 =
                // 270 degrees.
                progressPath.addArc(progressRect, -90.0f, 90.0f - angle + (-angle < -90.0f ? (float) Math.ceil((angle - 90.0f) / 360.0f) * 360.0f : 0.0f));
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(8);
                paint.setStrokeMiter(10);

                canvas.save();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(progressStyleTrackColor);
                canvas.drawPath(progressPath, paint);
                canvas.restore();
            }
            // A null label skips the text, leaving just the two rings.
            if (label != null) {
                // Text Drawing
                RectF textRect = ChatMedia.ProgressAssets.labelRect;
                textRect.set(18.0f, 31.0f, 18.0f + 81.0f, 31.0f + 59.0f);
                TextPaint textPaint = ChatMedia.ProgressAssets.textPaint;
                textPaint.reset();
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(MyApplication.getInstance().getColor(ColorResources.progressLabelText));
                textPaint.setTypeface(ResourcesCompat.getFont(MyApplication.getInstance(), IntegerIds.progressLabelFont));
                textPaint.setTextSize(46.0f);

                Layout textTextContent = ChatMedia.ProgressAssets.layoutFactory.getLayout((int) textRect.width(), Layout.Alignment.ALIGN_CENTER, label, textPaint);

                canvas.save();
                canvas.clipRect(textRect);
                // Centres the text vertically in the 59-unit box: a layout 45 units tall is
                // shifted down (59 - 45) / 2 = 7, so it starts at 38; the clip cuts off any text
                // taller or wider than the box.
                canvas.translate(textRect.left, textRect.top + (textRect.height() - textTextContent.getHeight()) / 2);
                textTextContent.draw(canvas);
                canvas.restore();
            }

            canvas.restore();
        }
    }

    private abstract static class PinAssets {
        private static Paint paint = new Paint();

        private static RectF viewBox = new RectF(0.0f, 0.0f, 120.0f, 120.0f);
        private static RectF destRect = new RectF();

        private static RectF labelRect = new RectF();
        private static Path pinPath = new Path();

        private static RectF labelBounds = new RectF();

        private static TextPaint textPaint = new TextPaint();
        private static TextLayoutCache layoutFactory = new TextLayoutCache();
    }

    /**
     * Draws a filled, outlined pin shape around (59.5, 60) and a white bold label around (59.5,
     * 50.5), each in its own saved canvas state, so the translate and scale of the first are
     * undone before the second applies its own.
     */
    static public void drawPin(Canvas canvas, Context context, RectF resizedFrame, ResizingBehavior resizing, String label, float yDis) {
        Stack<Matrix> stemStyleTransforms = new Stack<Matrix>();
        stemStyleTransforms.push(new Matrix());
        Paint paint = ChatMedia.PinAssets.paint;
        int stemBaseColor = Color.argb(255, 0, 179, 137);
        {
            canvas.save();

            // Resize to Target Frame
            {
                RectF resizedTarget = ChatMedia.PinAssets.destRect;
                ChatMedia.fitRect(resizing, ChatMedia.PinAssets.viewBox, resizedFrame, resizedTarget);
                canvas.translate(resizedTarget.left, resizedTarget.top);
                canvas.scale(resizedTarget.width() / 120.0f, resizedTarget.height() / 120.0f);
            }

            {
                canvas.save();

                // Apply Transformation
                canvas.translate(59.5f, 60.0f);
                stemStyleTransforms.peek().postTranslate(59.5f, 60.0f);
                // yDis scales only the x axis: at 0.5 the outline points at -55.99 and 56.69 move
                // to about -28 and 28.3 from the pin's centre, while its height is unchanged.
                canvas.scale(yDis, 1.0f);
                stemStyleTransforms.peek().postScale(yDis, 1.0f);

                RectF bezierRect = ChatMedia.PinAssets.labelRect;
                bezierRect.set(-57.5f, -50.0f, -57.5f + 115.0f, -50.0f + 100.0f);

                // Bezier Drawing
                Path bezierPath = ChatMedia.PinAssets.pinPath;
                bezierPath.reset();
                bezierPath.moveTo(0.19f, -34.29f);
                bezierPath.cubicTo(-15.95f, -65.9f, -66.86f, -46.07f, -55.99f, -7.95f);
                bezierPath.cubicTo(-45.13f, 30.17f, -0.07f, 50.0f, -0.07f, 50.0f);
                bezierPath.cubicTo(-0.07f, 50.0f, 44.58f, 31.72f, 56.69f, -7.95f);
                bezierPath.cubicTo(64.76f, -54.43f, 10.13f, -58.77f, 0.19f, -34.29f);
                bezierPath.close();
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(stemBaseColor);
                canvas.drawPath(bezierPath, paint);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // The outline uses the fill colour with a 1.5-unit stroke, so it widens the shape
                // by half that width on each side rather than adding a contrasting edge.
                paint.setStrokeWidth(1.5f);
                paint.setStrokeMiter(10);

                canvas.save();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(stemBaseColor);
                canvas.drawPath(bezierPath, paint);
                canvas.restore();

                canvas.restore();
            }

            {
                canvas.save();

                // Apply Transformation
                canvas.translate(59.5f, 50.5f);
                stemStyleTransforms.peek().postTranslate(59.5f, 50.5f);
                canvas.scale(yDis, 1.0f);
                stemStyleTransforms.peek().postScale(yDis, 1.0f);

                RectF labelRect = ChatMedia.PinAssets.labelBounds;
                labelRect.set(-50.5f, -20.5f, -50.5f + 101.0f, -20.5f + 50.0f);

                // Text Drawing
                TextPaint textPaint = ChatMedia.PinAssets.textPaint;
                textPaint.reset();
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                textPaint.setTextSize(35.0f);
                textPaint.setFakeBoldText(true);

                // The label is laid out centred in the 101-unit-wide box and, because the scale
                // above is already applied, is stretched or narrowed horizontally by the same yDis
                // as the pin.
                Layout labelTextLayout = ChatMedia.PinAssets.layoutFactory.getLayout((int) labelRect.width(), Layout.Alignment.ALIGN_CENTER, label, textPaint);

                canvas.save();
                canvas.clipRect(labelRect);
                canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - labelTextLayout.getHeight()) / 2);
                labelTextLayout.draw(canvas);
                canvas.restore();

                canvas.restore();
            }

            // Undoes the frame fit from the outer save, returning the caller's canvas to its state
            // on entry.
            canvas.restore();
        }
    }
}
