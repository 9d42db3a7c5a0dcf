/*
 * A FrameLayout whose drawing is clipped to the largest circle that fits inside its padding,
 * centered in the padded area. Both constructors turn on clipping and install the outline
 * provider, which reads the layout's current size and padding each time an outline is requested.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MyCircularFrameLayout extends FrameLayout {
    public MyCircularFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClipToOutline(true);
        setOutlineProvider(new CircleOutlineProvider(this));
    }

    public MyCircularFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipToOutline(true);
        setOutlineProvider(new CircleOutlineProvider(this));
    }

    private static class CircleOutlineProvider extends ViewOutlineProvider {
        private final MyCircularFrameLayout layout;

        public CircleOutlineProvider(MyCircularFrameLayout layout) {
            this.layout = layout;
        }

        /**
         * For width 200, height 120 and padding 10 on each side, the gaps are 180 and 100 and the
         * diameter is 100, so the circle's box runs from (50, 10) to (150, 110).
         */
        private Rect computeCircleRect() {
            int horizontalGap = layout.getWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
            int verticalGap = layout.getHeight() - layout.getPaddingTop() - layout.getPaddingBottom();
            int diameter = Math.min(horizontalGap, verticalGap);
            int horizontalOffset = layout.getPaddingLeft() + (int) ((horizontalGap - diameter) / 2f);
            int verticalOffset = layout.getPaddingTop() + (int) ((verticalGap - diameter) / 2f);
            return new Rect(horizontalOffset, verticalOffset, horizontalOffset + diameter, verticalOffset + diameter);
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect circleRect = computeCircleRect();
            // A round rect whose radius is half its width is a circle.
            outline.setRoundRect(circleRect, circleRect.width() / 2f);
        }
    }
}
