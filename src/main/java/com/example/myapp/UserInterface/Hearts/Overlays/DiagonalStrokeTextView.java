/*
 * Draws a text view as usual and then a straight stroke across it, rising from the lower left to
 * the upper right through the vertical middle. The stroke uses the color given to
 * setDiagonalStrokeColor or, by default, the text color read when the constructor creates the
 * paint.
 */
package com.example.myapp.UserInterface.Hearts.Overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DiagonalStrokeTextView extends AppCompatTextView {
    private final int defaultOffset = 0;

    private Paint strokePaint;

    private int diagonalStrokeColor = 0;

    public DiagonalStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public DiagonalStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xEnd = canvas.getWidth();
        int yMiddle = canvas.getHeight() / 2;
        // The ends sit 6 pixels below and above the middle: for a height of 40 the line runs from
        // (0, 26) to (width, 14).
        int yAdjust = defaultOffset+6;

        canvas.drawLine(0, yMiddle + yAdjust, xEnd, yMiddle - yAdjust, strokePaint);
    }

    public void setDiagonalStrokeColor(int color) {
        diagonalStrokeColor = color;
        if (strokePaint != null)
            strokePaint.setColor(diagonalStrokeColor);
    }

    private void initPaint() {
        if (strokePaint == null) {
            strokePaint = new Paint();
            if (diagonalStrokeColor != 0)
                strokePaint.setColor(diagonalStrokeColor);
            else
                strokePaint.setColor(getCurrentTextColor());
            strokePaint.setStrokeWidth(5.f);
        }
    }
}
