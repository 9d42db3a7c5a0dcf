/*
 * Draws a progress ring that shows how far a letter count has moved into the current block of
 * AnimationTiming.charsPerPriceLevel characters, labelled with the characters left once fewer than
 * 20 remain. setLettersCount turns the count into remainderCount and sweepAngle and then
 * invalidates, so onDraw only turns that stored state into one ChatMedia.drawProgressRing call.
 * Before any count is set, the sweep comes from a styled attribute that defaults to 0.
 */
package com.example.myapp;

import app.registration3.AnimationTiming;
import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.myapp.UserInterface.ChatMedia;

public class CircularCounterView extends View {
    private int remainderCount = 0;
    private int lettersCount = 0;

    private float sweepAngle;

    RectF bounds = new RectF(0, 0, getWidth(), getHeight());

    public CircularCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleAttributes(attrs, defStyleAttr);
    }

    public CircularCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(attrs, 0);
    }

    private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.VPLDilationView, defStyleAttr, 0);
        sweepAngle = typedArray.getFloat(StyleableAttrs.VPLDilationView_sweepAngle, 0f);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bounds = new RectF(0, 0, getWidth(), getHeight());
        // Example: with 100 characters per level and remainderCount 85, 15 characters remain.
        int remainingCharsUntilNextPrice = (AnimationTiming.charsPerPriceLevel - remainderCount);

        // An exact multiple of the level leaves remainderCount at 0, which would otherwise read as
        // a full level to go; for example, 200 letters with a level of 100 shows 0.
        if(remainderCount == 0 && lettersCount > 0) {
            remainingCharsUntilNextPrice = 0;
        }

        String circleText = null;
        // At 20 or more remaining, circleText stays null and the ring is drawn without a number.
        if(remainingCharsUntilNextPrice < 20) {
            circleText = ((Integer)remainingCharsUntilNextPrice).toString().trim();
        }

        Logger.debug("CircularCounterView", "counterDebug:    "

                + "CircularCounterView - onDraw() - remainingCharsUntilNextPrice = " + remainingCharsUntilNextPrice + " - circleText = " + circleText);

        // The angle is mirrored and shifted a quarter turn: sweep 90 becomes 0, and sweep 360
        // becomes -270.
        ChatMedia.drawProgressRing(canvas, getContext(), bounds, ChatMedia.ResizingBehavior.AspectFit, (sweepAngle - 90) * -1f, circleText);
    }

    public void setLettersCount(int lettersCount) {
        this.lettersCount = lettersCount;

        final int maxRemainder = 10000;
        // This writes the shared static level, not a local copy, so every later reader sees 10000
        // too; it keeps the % and the division below from dividing by zero.
        if(AnimationTiming.charsPerPriceLevel == 0) {
            AnimationTiming.charsPerPriceLevel = maxRemainder;
        }

        // Zero letters clears both values, so the ring shows no sweep.
        if(lettersCount == 0) {
            remainderCount = 0;
            sweepAngle = 0f;
        }

        else {
            remainderCount = lettersCount % AnimationTiming.charsPerPriceLevel;

            // A % result is never above the level, so this branch is taken for a remainder of 0
            // (an exact multiple: 300 letters at level 100 draws a full 360) or a negative
            // remainder from a negative count.
            if (remainderCount > AnimationTiming.charsPerPriceLevel || remainderCount <= 0) {
                sweepAngle = 360f;
            } else {
                // Example: 25 letters at level 100 gives 25 * 360 / 100 = 90 degrees.
                sweepAngle = (float) (remainderCount * 360) / AnimationTiming.charsPerPriceLevel;
            }
        }

        // Schedules a redraw so onDraw picks up the new remainder and sweep.
        invalidate();
    }
}
