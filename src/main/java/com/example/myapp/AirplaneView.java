/*
 * Shows the normal ShapeableImageView content and then paints ChatMedia's arrow drawing over it,
 * fitted with AspectFit into a rectangle that follows the view's current size.
 */
package com.example.myapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.example.myapp.UserInterface.ChatMedia;
import com.google.android.material.imageview.ShapeableImageView;

public class AirplaneView extends ShapeableImageView {
    private int viewWidth = -1, viewHeight = -1;
    /**
     * Built during field initialisation, before layout, so its size is normally zero here; onDraw
     * sets the real right and bottom edges.
     */
    private RectF bounds = new RectF(0, 0, getWidth(), getHeight());

    public AirplaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleAttributes(attrs, defStyleAttr);
    }

    public AirplaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs, 0);
    }

    private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        // Load attributes
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.AirplaneView, defStyleAttr, 0);
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // call.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Both sizes start at -1, so the first draw always updates bounds; later draws change it
        // only when the size differs, reusing the same RectF with left and top kept at zero.
        if(viewWidth != width || viewHeight != height) {
            viewWidth = width; viewHeight = height;
            if(bounds == null) {
                bounds = new RectF(0, 0, viewWidth, viewHeight);
            }
            else {
                bounds.right = viewWidth;
                bounds.bottom = viewHeight;
            }
        }

        ChatMedia.drawArrow(canvas, bounds, ChatMedia.ResizingBehavior.AspectFit);
    }
}
