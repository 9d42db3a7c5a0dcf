/*
 * Paints a card-style item view: onDraw sizes a bounds rectangle to the view and draws the card
 * background, then drawOverlay paints a shadowed card and three gradient drawables over it. The
 * gradients are built once by initDrawables from either constructor. Each frame only changes their
 * bounds, which come from the view's current height.
 */
package com.example.myapp.Shared.SlotMachine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.example.myapp.StyleableAttrs;
import com.example.myapp.UserInterface.SlotMachineMedia;

// Draws the slot machine item card with gradient shades along its top and bottom edges
public class SlotMachineItemOverlayView extends View {

    private GradientDrawable topShade;
    private GradientDrawable bottomShade;
    private GradientDrawable middleShade;

    /**
     * At construction the view has not been laid out, so getWidth and getHeight return 0 here;
     * onDraw replaces this rectangle with the real size before drawOverlay reads its height.
     */
    RectF bounds = new RectF(0.0F, 0.0F, getWidth(), getHeight());

    public SlotMachineItemOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDrawables(attrs, 0);
    }

    public SlotMachineItemOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables(attrs, defStyle);
    }

    /**
     * Java runs field initializers right after super() and before the constructor body, so both
     * colour arrays exist by the time initDrawables passes them to the gradients.
     */
    private int[] topColors = new int[] {
            0x1144444f,
            0xdeffffff,
            0x22ffffff};

    private int[] bottomColors = new int[] {
            0x11000000,
            0x12333333,
            0x01333333};

    private void drawOverlay(Canvas canvas) {
        SlotMachineMedia.drawShadowedCard(canvas, new RectF(0.0F, 0.0F, getWidth(), getHeight()), SlotMachineMedia.ResizingBehavior.AspectFill);

        // Shade sizes scale with height: for a 350-pixel view, factor is 100, the top shade spans
        // 0 to 80, the middle one 0 to 112, and the bottom one 310 to 350.
        float factor = bounds.height() / 3.5F;

        int topShadeHeight = (int) (factor * 0.8);

        topShade.setBounds(0, 0, getWidth(), topShadeHeight);
        topShade.draw(canvas);
        middleShade.setBounds(0, 0, getWidth(), (int) (topShadeHeight * 1.4F));
        middleShade.draw(canvas);
        bottomShade.setBounds(0, getHeight() - (int) (topShadeHeight * 0.5), getWidth(), getHeight());
        bottomShade.draw(canvas);
    }

    private void initDrawables(AttributeSet attrs, int defStyle) {
        topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, topColors);
        bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, bottomColors);
        middleShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bottomColors);

        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.slotMachineItemOverlayView, defStyle, 0);

        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw((canvas));

        bounds = new RectF(0.0F, 0.0F, getWidth(), getHeight());

        SlotMachineMedia.drawCardBackground(canvas, bounds);

        drawOverlay(canvas);
    }
}
