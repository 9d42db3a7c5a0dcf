/*
 * A Lottie animation view clipped to a Material shape, with an optional stroke and content padding
 * read from the ShapeableImageView attributes. Whenever the size or shape model changes,
 * updateShapeMask builds the shape path over the padded bounds. It also builds a mask path
 * covering everything outside the shape. onDraw draws the animation, erases the mask area with a
 * DST_OUT paint, then strokes the shape edge. Content padding is folded into the real view
 * padding: setPadding adds it, the getPadding overrides subtract it, and onMeasure re-applies
 * padding once the layout direction is known. A hardware layer while attached and an outline
 * provider built from the same model complete the clipping and the shadow shape.
 */
package com.example.myapp.Shared.ImageOperations;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.ResourceIdTable;
import com.google.android.material.R;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;
import com.google.android.material.shape.Shapeable;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ShapeableLottieAnimationView extends LottieAnimationView implements Shapeable {
    /**
     * The one style resource used as the default for the theme overlay, the attribute lookup and
     * the shape model.
     */
    private static final int DEFAULT_STYLE = ResourceIdTable.shapeableImageViewStyle;

    @NonNull private ShapeAppearanceModel shapeAppearanceModel;
    @Nullable private MaterialShapeDrawable shapeDrawable;
    /**
     * Makes onMeasure re-apply padding a single time only.
     */
    private boolean layoutPaddingApplied = false;
    /**
     * White paint with DST_OUT erases the destination wherever it draws, whatever the colour.
     */
    private final Paint maskPaint;
    /**
     * Static and created lazily in updateShapeMask, so every instance shares one path provider.
     */
    @Nullable private static ShapeAppearancePathProvider pathProvider;

    // Used to save width / height for path calculations for later.
    @NonNull private final RectF contentBounds;
    @NonNull private final RectF viewBounds;

    @Dimension private int contentPaddingLeft;
    @Dimension private int contentPaddingTop;
    @Dimension private int contentPaddingRight;
    @Dimension private int contentPaddingBottom;
    /**
     * Integer.MIN_VALUE in the start and end fields means "not set". This lets the direction-aware
     * getters fall back to left and right.
     */
    @Dimension private int contentPaddingStart;
    @Dimension private int contentPaddingEnd;
    @Nullable private ColorStateList strokeColor;
    @Dimension private float strokeWidth;
    private final Paint strokePaint;
    @NonNull private final Path shapePath = new Path();
    /**
     * The mask path drawn with maskPaint: the shape path plus the full view rectangle, rebuilt in
     * updateShapeMask.
     */
    @NonNull private Path outlinePath;

    public ShapeableLottieAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeableLottieAnimationView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE), attrs, defStyleAttr);
        // Reassigned so that attributes and colours below resolve against the theme-overlay
        // context that super received.
        context = getContext();

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        contentBounds = new RectF();
        viewBounds = new RectF();
        outlinePath = new Path();

        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.ShapeableImageView, defStyleAttr, DEFAULT_STYLE);

        // A colour resource is resolved through AppCompatResources first, which yields its full
        // colour state list. A raw colour falls back to getColorStateList. With neither,
        // strokeColor stays null and no stroke is drawn.
        if (a.hasValue(R.styleable.ShapeableImageView_strokeColor)) {
            final int strokeColorId = a.getResourceId(R.styleable.ShapeableImageView_strokeColor, 0);
            if (strokeColorId != 0) {
                final ColorStateList strokeResColor =
                        AppCompatResources.getColorStateList(context, strokeColorId);
                if (strokeResColor != null) {
                    strokeColor = strokeResColor;
                }
            }
        }
        if (strokeColor == null) {
            strokeColor = a.getColorStateList(R.styleable.ShapeableImageView_strokeColor);
        }

        strokeWidth = a.getDimensionPixelSize(R.styleable.ShapeableImageView_strokeWidth, 0);

        // Set content padding.
        int contentPadding = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPadding, 0);
        contentPaddingLeft = contentPaddingTop = contentPaddingRight = contentPaddingBottom = contentPadding;
        // Each side defaults to the general contentPadding. Example: contentPadding 8 with
        // contentPaddingLeft 2 gives left 2 and top, right and bottom 8.
        contentPaddingLeft = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPaddingLeft, contentPadding);
        contentPaddingTop = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPaddingTop, contentPadding);
        contentPaddingRight = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPaddingRight, contentPadding);
        contentPaddingBottom = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPaddingBottom, contentPadding);
        // Start and end default to MIN_VALUE rather than to contentPadding, so they count as set
        // only when given explicitly.
        contentPaddingStart = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPaddingStart, Integer.MIN_VALUE);
        contentPaddingEnd = a.getDimensionPixelSize(R.styleable.ShapeableImageView_contentPaddingEnd, Integer.MIN_VALUE);

        a.recycle();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        shapeAppearanceModel =
                ShapeAppearanceModel.builder(context, attrs, defStyleAttr, DEFAULT_STYLE).build();

        setOutlineProvider(new ShapeOutlineProvider());
    }

    private void drawStroke(@NonNull Canvas canvas) {
        if (strokeColor == null) {
            return;
        }

        strokePaint.setStrokeWidth(strokeWidth);
        final int strokeColorForState =
                strokeColor.getColorForState(getDrawableState(), strokeColor.getDefaultColor());

        // Skips drawing when the width is 0 or when the colour for the current drawable state is
        // transparent.
        if (strokeWidth > 0 && strokeColorForState != Color.TRANSPARENT) {
            strokePaint.setColor(strokeColorForState);
            canvas.drawPath(shapePath, strokePaint);
        }
    }

    private boolean isContentPaddingRelative() {
        return contentPaddingStart != Integer.MIN_VALUE || contentPaddingEnd != Integer.MIN_VALUE;
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * The getPadding overrides subtract content padding, so contentBounds is inset only by
     * ordinary padding. Example: padding 4 and content padding 8 store 12 in the view, yet the
     * shape starts at x = 4.
     */
    private void updateShapeMask(int width, int height) {
        contentBounds.set(
                getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

        if (pathProvider == null) {
            pathProvider = new ShapeAppearancePathProvider();
        }
        // Interpolation 1 builds the corners at full size.
        pathProvider.calculatePath(shapeAppearanceModel, 1f /*interpolation*/, contentBounds, shapePath);

        outlinePath.rewind();
        outlinePath.addPath(shapePath);

        // The mask path also covers the whole view area.
        viewBounds.set(0, 0, width, height);
        // The view rectangle is added counter-clockwise around the shape. Filled with the path's
        // default winding rule, the combined path covers the area between the shape and the view
        // edges, while the shape's interior stays out of the mask.
        outlinePath.addRect(viewBounds, Path.Direction.CCW);
    }

    @Dimension
    public int getContentPaddingBottom() {
        return contentPaddingBottom;
    }

    @Dimension
    public final int getContentPaddingEnd() {
        if (contentPaddingEnd != Integer.MIN_VALUE) {
            return contentPaddingEnd;
        } else {
            // We don't have an end-padding so return either the right or left padding depending on the
            // layout direction.
            return isRtl() ? contentPaddingLeft : contentPaddingRight;
        }
    }

    @Dimension
    public int getContentPaddingLeft() {
        if (isContentPaddingRelative()) {
            // In RTL the left edge is the end side, so an explicit end value wins there. In LTR an
            // explicit start value wins. Otherwise the absolute left value is used.
            if (isRtl() && contentPaddingEnd != Integer.MIN_VALUE) {
                return contentPaddingEnd;
            }
            if (!isRtl() && contentPaddingStart != Integer.MIN_VALUE) {
                return contentPaddingStart;
            }
        }
        return contentPaddingLeft;
    }

    @Dimension
    public int getContentPaddingRight() {
        if (isContentPaddingRelative()) {
            // Mirror of getContentPaddingLeft: in RTL the right edge is the start side.
            if (isRtl() && contentPaddingStart != Integer.MIN_VALUE) {
                return contentPaddingStart;
            }
            if (!isRtl() && contentPaddingEnd != Integer.MIN_VALUE) {
                return contentPaddingEnd;
            }
        }
        return contentPaddingRight;
    }

    @Dimension
    public final int getContentPaddingStart() {
        if (contentPaddingStart != Integer.MIN_VALUE) {
            return contentPaddingStart;
        } else {
            // We don't have a start-padding so return either the right or left padding depending on the
            // layout direction.
            return isRtl() ? contentPaddingRight : contentPaddingLeft;
        }
    }

    @Dimension
    public int getContentPaddingTop() {
        return contentPaddingTop;
    }

    @Override
    @Dimension
    public int getPaddingBottom() {
        // Stored padding includes content padding. Subtracting it returns exactly what was passed
        // to setPadding, e.g. stored 12 minus content 8 gives 4.
        return super.getPaddingBottom() - getContentPaddingBottom();
    }

    @Override
    @Dimension
    public int getPaddingEnd() {
        return super.getPaddingEnd() - getContentPaddingEnd();
    }

    @Override
    @Dimension
    public int getPaddingLeft() {
        return super.getPaddingLeft() - getContentPaddingLeft();
    }

    @Override
    @Dimension
    public int getPaddingRight() {
        return super.getPaddingRight() - getContentPaddingRight();
    }

    @Override
    @Dimension
    public int getPaddingStart() {
        return super.getPaddingStart() - getContentPaddingStart();
    }

    @Override
    @Dimension
    public int getPaddingTop() {
        return super.getPaddingTop() - getContentPaddingTop();
    }

    @Override
    @NonNull
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return shapeAppearanceModel;
    }

    @Nullable
    public ColorStateList getStrokeColor() {
        return strokeColor;
    }

    @Dimension
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An offscreen hardware layer makes the DST_OUT mask clear pixels in the view's own layer,
        // not whatever is drawn beneath the view.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The layer is dropped before super runs, matching the reverse order of
        // onAttachedToWindow.
        setLayerType(LAYER_TYPE_NONE, null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Order matters: the animation is drawn first, the mask then erases outside the shape, and
        // the stroke comes last so the mask does not erase its outer half.
        super.onDraw(canvas);
        canvas.drawPath(outlinePath, maskPaint);
        drawStroke(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content padding can depend on layout direction. Padding is therefore re-set exactly
        // once, after the direction resolves, passing the raw stored padding back through the
        // overrides that add content padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Handles the relative padding case where we need to wait for the layout direction.
        if (layoutPaddingApplied || !isLayoutDirectionResolved()) {
            return;
        }
        layoutPaddingApplied = true;
        // The absolute path is used only when neither the view padding nor the content padding is
        // relative. Otherwise start and end are used so they land on the correct sides.
        if (!isPaddingRelative() && !isContentPaddingRelative()) {
            setPadding(
                    super.getPaddingLeft(),
                    super.getPaddingTop(),
                    super.getPaddingRight(),
                    super.getPaddingBottom());
        } else {
            setPaddingRelative(
                    super.getPaddingStart(),
                    super.getPaddingTop(),
                    super.getPaddingEnd(),
                    super.getPaddingBottom());
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateShapeMask(width, height);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Content padding is added on top of the given values. Reading with getPaddingLeft and
        // passing the result back therefore round-trips without padding piling up.
        super.setPadding(
                left + getContentPaddingLeft(),
                top + getContentPaddingTop(),
                right + getContentPaddingRight(),
                bottom + getContentPaddingBottom());
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(
                start + getContentPaddingStart(),
                top + getContentPaddingTop(),
                end + getContentPaddingEnd(),
                bottom + getContentPaddingBottom());
    }

    @Override
    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;

        if (shapeDrawable != null) {
            shapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        }
        updateShapeMask(getWidth(), getHeight());
        invalidate();
        invalidateOutline();
    }

    public void setStrokeColor(@Nullable ColorStateList strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeColorResource(@ColorRes int strokeColorResourceId) {
        setStrokeColor(AppCompatResources.getColorStateList(getContext(), strokeColorResourceId));
    }

    public void setStrokeWidth(@Dimension float strokeWidth) {
        // An unchanged width skips the redraw.
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            invalidate();
        }
    }

    public void setStrokeWidthResource(@DimenRes int strokeWidthResourceId) {
        // getDimensionPixelSize rounds the dimension to whole pixels before it becomes the float
        // width.
        setStrokeWidth(getResources().getDimensionPixelSize(strokeWidthResourceId));
    }

    /**
     * Gives the view an outline shaped by the current model, used by the system for elevation
     * shadows. Its MaterialShapeDrawable is created on first use and shared with
     * setShapeAppearanceModel.
     */
    class ShapeOutlineProvider extends ViewOutlineProvider {
        @NonNull private final Rect outlineBounds = new Rect();

        @Override
        public void getOutline(View view, Outline outline) {
            if (shapeAppearanceModel == null) {
                return;
            }

            if (shapeDrawable == null) {
                shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            }
            // The outline uses the same padded bounds as the mask, rounded to whole pixels.
            contentBounds.round(outlineBounds);
            shapeDrawable.setBounds(outlineBounds);
            shapeDrawable.getOutline(outline);
        }
    }
}
