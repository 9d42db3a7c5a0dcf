package com.example.myapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view over parts of the activity layout. While clicks are blocked it consumes every
 * touch, so nothing underneath reacts, for example during an image pick or upload.
 */
public class ClickBlockingView extends View {

    private boolean blockClicks;

    public ClickBlockingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockClicks(boolean blockClicks) {
        this.blockClicks = blockClicks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return blockClicks || super.onTouchEvent(event);
    }
}
