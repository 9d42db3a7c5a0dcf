package com.example.myapp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Stack;

/**
 * Draws two stacked heart shapes, defined in a 400 by 400 reference space, scaled into a target
 * frame.
 */
public abstract class LoadingHeart {

    public enum ResizingBehavior {
        AspectFit,      //The content is proportionally resized to fit into the image view's bounds.
        AspectFill,     //The content is proportionally resized to completely fill the image view's bounds.
        Stretch,        //The content is stretched to match the entire image view's bounds.
        Center          //The content is centered in the image view's bounds, but it is not resized.
    }

    /**
     * Drawing objects reused by every call. Because they are static, each drawHeart call
     * overwrites the same Paint, Paths and rects, so calls must not overlap on different threads.
     */
    private abstract static class HeartResources {


        private static Paint paint = new Paint();
        private static RectF referenceBounds = new RectF(0, 0, 400, 400);
        private static RectF outputBounds = new RectF();

        private static RectF heartBounds1 = new RectF();
        private static Path heartPath1 = new Path();

        private static RectF heartBounds2 = new RectF();
        private static Path heartPath2 = new Path();
    }

    /**
     * scaleFactor1 and scaleFactor2 scale each heart horizontally only: 1 draws it at full width
     * and 0 collapses it to a vertical line. The second heart is drawn on top of the first.
     */
    public static void drawHeart(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, float scaleFactor1, float scaleFactor2) {

        //Resize
        Matrix matrix2 = new Matrix();
        Stack<Matrix> transformStack = new Stack<>();
        transformStack.push(matrix2);

        final Paint paint = HeartResources.paint;

        //// Colors
        int heartColor1 = Color.argb(255,218,67,46);
        int heartColor2 = Color.argb(255,239,132,41);

        canvas.save();

        //// Resize to Target Frame
        RectF outputBounds = HeartResources.outputBounds;
        applyResizing(resizing, HeartResources.referenceBounds, targetFrame, outputBounds);
        canvas.translate(outputBounds.left, outputBounds.top);
        // Maps the 400-unit reference into outputBounds. A 200 by 100 target with AspectFit gives
        // a 100 by 100 output at (50, 0) and a scale of 0.25.
        canvas.scale(outputBounds.width() / 400.0f, outputBounds.height() / 400.0f);

        {
            canvas.save();

            final float animatorScale1 = scaleFactor1;

            // The path is built around x = 0, so translating first makes the horizontal scale
            // squeeze it about its middle rather than the frame's left edge.
            canvas.translate(198.73f, 189.45f);
            transformStack.peek().postTranslate(198.73f, 189.45f);

            canvas.scale(animatorScale1, 1f);
            transformStack.peek().postScale(animatorScale1, 1f);

            //#region HeartShape 3 Drawing

            //// HeartShape 3
            RectF heart3Bounds = HeartResources.heartBounds1;
            heart3Bounds.set(-184.58f, -150.13f, 185.88f, 172.55f);
            Path heart3Path = HeartResources.heartPath1;
            heart3Path.reset();
            heart3Path.moveTo(1.27f, -99.45f);
            heart3Path.cubicTo(-50.73f, -201.45f, -214.73f, -137.45f, -179.73f, -14.45f);
            heart3Path.cubicTo(-144.73f, 108.55f, 0.42f, 172.55f, 0.42f, 172.55f);
            heart3Path.cubicTo(0.42f, 172.55f, 144.27f, 113.55f, 183.27f, -14.45f);
            heart3Path.cubicTo(209.27f, -164.45f, 33.27f, -178.45f, 1.27f, -99.45f);
            heart3Path.close();

            // The Paint is shared, so it is reset to drop state left by earlier draws.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(heartColor1);
            canvas.drawPath(heart3Path, paint);

            //#endregion

            canvas.restore();
        }

        {
            // Same shape and transform as the first heart, differing only in scale and color. It
            // covers the first heart wherever it is at least as wide; where it is narrower, the
            // first heart shows at the sides.
            canvas.save();

            final float animatorScale2 = scaleFactor2;

            canvas.translate(198.73f, 189.45f);
            transformStack.peek().postTranslate(198.73f, 189.45f);

            canvas.scale(animatorScale2, 1f);
            transformStack.peek().postScale(animatorScale2, 1f);

            //#region HeartShape 2 Drawing

            //// HeartShape 2
            RectF heart2Bounds = HeartResources.heartBounds2;
            heart2Bounds.set(-184.58f, -150.13f, 185.88f, 172.55f);
            Path heart2Path = HeartResources.heartPath2;
            heart2Path.reset();
            heart2Path.moveTo(1.27f, -99.45f);
            heart2Path.cubicTo(-50.73f, -201.45f, -214.73f, -137.45f, -179.73f, -14.45f);
            heart2Path.cubicTo(-144.73f, 108.55f, 0.42f, 172.55f, 0.42f, 172.55f);
            heart2Path.cubicTo(0.42f, 172.55f, 144.27f, 113.55f, 183.27f, -14.45f);
            heart2Path.cubicTo(209.27f, -164.45f, 33.27f, -178.45f, 1.27f, -99.45f);
            heart2Path.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(heartColor2);
            canvas.drawPath(heart2Path, paint);

            //#endregion

            canvas.restore();
        }

        // Balances the save at the start, returning the canvas to the caller's state.
        canvas.restore();
    }

    /**
     * Calculates the correct drawing rect according to specified 'resizing' behavior.
     * How will the content be resized to fit the destination rect. Uses ResizingBehavior enum parameter.
     * @param resizing specifies how the  source rect should  be resized to fit the destination rect.
     * @param sourceFrame specifies the original size of the content.
     * @param destinationFrame specifies the drawing rect.
     * @param reuseRect is used for writing result to.
     */
    public static void applyResizing(ResizingBehavior resizing, RectF sourceFrame, RectF destinationFrame, RectF reuseRect) {
        // RectF.equals returns false for null, so a null destination still reaches the second test
        // and falls back to the source frame.
        if (sourceFrame.equals(destinationFrame) || destinationFrame == null) {
            reuseRect.set(sourceFrame);
            return;
        }

        if (resizing == ResizingBehavior.Stretch) {
            reuseRect.set(destinationFrame);
            return;
        }

        // Example with a 400 by 400 source and a 200 by 100 destination: widthRatio is 0.5 and
        // heightRatio is 0.25.
        float widthRatio = Math.abs(destinationFrame.width() / sourceFrame.width());
        float heightRatio = Math.abs(destinationFrame.height() / sourceFrame.height());

        float ratio = 0.0f;

        switch (resizing) {
            case AspectFit:{
                // The smaller ratio keeps all content visible: 0.25 gives 100 by 100.
                ratio = Math.min(widthRatio, heightRatio);
                break;
            }
            case AspectFill:{
                // The larger ratio covers the whole destination: 0.5 gives 200 by 200, which
                // overflows it vertically.
                ratio = Math.max(widthRatio, heightRatio);
                break;
            }
            case Center:{
                ratio = 1.0f;
                break;
            }
        }

        float newWidth = Math.abs(sourceFrame.width() * ratio);
        float newHeight = Math.abs(sourceFrame.height() * ratio);

        //Center the content inside of destination rect.
        reuseRect.set(destinationFrame.centerX() - newWidth / 2,destinationFrame.centerY() - newHeight / 2, destinationFrame.centerX() + newWidth / 2, destinationFrame.centerY() + newHeight / 2);
    }



}
