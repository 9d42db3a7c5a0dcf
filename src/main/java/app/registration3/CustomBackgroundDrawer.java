package app.registration3;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Builds and sets the background of the CustomBackground* views (buttons, image buttons, spinners,
 * text views and constraint layouts): a rounded rectangle in the background color with an optional
 * border, a shadow block in the shadow color that stands out by the elevation on the sides the
 * shadow gravity names, and a ripple in the ripple color when that is not 0.
 */
public final class CustomBackgroundDrawer {

    private CustomBackgroundDrawer() {
    }

    /**
     * Sets the background of the view from values.
     *
     * @param notClipping true keeps everything inside the view's bounds: the shape is inset by the
     *                    elevation on the shadow sides and the shadow fills that strip. With false
     *                    the shape fills the view and the shadow is drawn outside the bounds, where
     *                    a clipping parent cuts it off.
     * @param shadowGravity a {@link Gravity} value: BOTTOM puts the shadow below the shape, TOP
     *                    above, LEFT/RIGHT beside it, CENTER on all four sides.
     * @param rippleColor  0 for no ripple.
     * @param backgroundResource a drawable drawn instead of the rounded rectangle, 0 for none.
     */
    public static void drawBackground(View view, int shadowColor, float elevation, float cornerRadius,
                                      boolean notClipping, int shadowGravity, int backgroundColor,
                                      int borderColor, float borderWidth, int rippleColor,
                                      int backgroundResource) {
        Context context = view.getContext();

        Drawable shape = null;
        if (backgroundResource != 0) {
            shape = ContextCompat.getDrawable(context, backgroundResource);
        }
        if (shape == null) {
            GradientDrawable rect = roundRect(cornerRadius, backgroundColor);
            if (borderWidth > 0f) {
                rect.setStroke(Math.round(borderWidth), borderColor);
            }
            shape = rect;
        }

        // Which sides the shadow stands out on.
        int absoluteGravity = Gravity.getAbsoluteGravity(shadowGravity, view.getLayoutDirection());
        int vertical = absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int e = Math.round(elevation);
        boolean bothHorizontal = horizontal == Gravity.CENTER_HORIZONTAL || horizontal == Gravity.FILL_HORIZONTAL;
        boolean bothVertical = vertical == Gravity.CENTER_VERTICAL || vertical == Gravity.FILL_VERTICAL;
        int left = (horizontal == Gravity.LEFT || bothHorizontal) ? e : 0;
        int right = (horizontal == Gravity.RIGHT || bothHorizontal) ? e : 0;
        int top = (vertical == Gravity.TOP || bothVertical) ? e : 0;
        int bottom = (vertical == Gravity.BOTTOM || bothVertical) ? e : 0;

        boolean withShadow = e > 0 && Color.alpha(shadowColor) != 0 && (left | right | top | bottom) != 0;
        Drawable content;
        int[] shapeInsets = {0, 0, 0, 0};
        if (withShadow) {
            LayerDrawable layers = new LayerDrawable(new Drawable[] {roundRect(cornerRadius, shadowColor), shape});
            if (notClipping) {
                layers.setLayerInset(1, left, top, right, bottom);
                shapeInsets = new int[] {left, top, right, bottom};
            } else {
                layers.setLayerInset(0, -left, -top, -right, -bottom);
            }
            content = layers;
        } else {
            content = shape;
        }

        if (rippleColor != 0) {
            // The ripple is limited to the shape, not the shadow.
            Drawable mask = new InsetDrawable(roundRect(cornerRadius, Color.WHITE),
                    shapeInsets[0], shapeInsets[1], shapeInsets[2], shapeInsets[3]);
            content = new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
        }
        view.setBackground(content);
    }

    /**
     * Same as {@link #drawBackground}, but the values are given as resource ids and read here:
     * colors and dimensions (corner radius, elevation, border width). An id of 0 stands for 0;
     * backgroundResource is passed on as it is. The shadow gravity is either an integer resource
     * (BooleanIds.send_button_style, tile_background_style) or a plain {@link Gravity} value such
     * as Gravity.CENTER; callers pass both.
     */
    public static void drawBackgroundNoClip(View view, int shadowColorRes, int cornerRadiusRes,
                                            int elevationRes, boolean notClipping,
                                            int shadowGravity, int backgroundColorRes,
                                            int borderColorRes, int borderWidthRes,
                                            int rippleColorRes, int backgroundResource) {
        Context context = view.getContext();
        drawBackground(view,
                color(context, shadowColorRes),
                dimension(context, elevationRes),
                dimension(context, cornerRadiusRes),
                notClipping,
                gravity(context, shadowGravity),
                color(context, backgroundColorRes),
                color(context, borderColorRes),
                dimension(context, borderWidthRes),
                color(context, rippleColorRes),
                backgroundResource);
    }

    private static GradientDrawable roundRect(float cornerRadius, int color) {
        GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setCornerRadius(cornerRadius);
        rect.setColor(color);
        return rect;
    }

    /**
     * An app resource id (package byte 0x7f) is read as an integer resource; any other value is
     * already a Gravity.
     */
    private static int gravity(Context context, int gravityOrRes) {
        if ((gravityOrRes >>> 24) == 0x7f) {
            return context.getResources().getInteger(gravityOrRes);
        }
        return gravityOrRes;
    }

    private static int color(Context context, int colorRes) {
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : 0;
    }

    private static float dimension(Context context, int dimenRes) {
        return dimenRes != 0 ? context.getResources().getDimension(dimenRes) : 0f;
    }
}
