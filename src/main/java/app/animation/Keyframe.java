/*
 * Holds one animation segment: a start and end value, the frames they span, and either one
 * interpolator or separate x and y interpolators. The progress getters map those frames onto the
 * composition's 0-to-1 range, and containsProgress uses them to decide whether a given progress
 * falls inside this segment. Progress values and unboxed numbers are computed on first request and
 * then cached. Without a composition, a keyframe covers the whole range from 0 to 1.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
    private final LottieComposition composition;
    public Float endFrame;
    public Object endValue;
    public final Interpolator interpolator;
    public PointF pathEndPoint;
    public PointF pathStartPoint;
    public final float startFrame;
    private float startProgress;
    public final Object startValue;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    // Lazily computed caches; the sentinel values set in the constructors mean "not computed yet".
    private float endProgress;
    private float endValueFloat;
    private int endValueInt;
    private float startValueFloat;
    private int startValueInt;

    /**
     * Static keyframe: start and end hold the same value and there is no composition or
     * interpolator, so it spans progress 0 to 1 whatever its frames are.
     */
    public Keyframe(Object value) {
        this.startValueFloat = -3987645.8f;
        this.endValueFloat = -3987645.8f;
        this.startValueInt = 784923401;
        this.endValueInt = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.pathStartPoint = null;
        this.pathEndPoint = null;
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.valueOf(Float.MAX_VALUE);
    }

    /**
     * Keyframe eased by one interpolator for the whole value, with xInterpolator and yInterpolator
     * left null.
     */
    public Keyframe(LottieComposition composition, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.startValueFloat = -3987645.8f;
        this.endValueFloat = -3987645.8f;
        this.startValueInt = 784923401;
        this.endValueInt = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.pathStartPoint = null;
        this.pathEndPoint = null;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Variant with separate x and y interpolators and no single interpolator, for values whose two
     * axes ease differently.
     */
    public Keyframe(LottieComposition composition, Object startValue, Object endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.startValueFloat = -3987645.8f;
        this.endValueFloat = -3987645.8f;
        this.startValueInt = 784923401;
        this.endValueInt = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.pathStartPoint = null;
        this.pathEndPoint = null;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Sets all three interpolators at once. Being protected, it can be called only from subclasses
     * and this package.
     */
    protected Keyframe(LottieComposition composition, Object startValue, Object endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.startValueFloat = -3987645.8f;
        this.endValueFloat = -3987645.8f;
        this.startValueInt = 784923401;
        this.endValueInt = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.pathStartPoint = null;
        this.pathEndPoint = null;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Reached only through withValues. It uses the same defaults as the single-value constructor
     * but keeps distinct start and end values.
     */
    private Keyframe(Object startValue, Object endValue) {
        this.startValueFloat = -3987645.8f;
        this.endValueFloat = -3987645.8f;
        this.startValueInt = 784923401;
        this.endValueInt = 784923401;
        this.startProgress = Float.MIN_VALUE;
        this.endProgress = Float.MIN_VALUE;
        this.pathStartPoint = null;
        this.pathEndPoint = null;
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.valueOf(Float.MAX_VALUE);
    }

    /**
     * Half-open test: the start is inclusive and the end exclusive, so a progress that lies on the
     * boundary between two keyframes belongs to the later one. Without a composition the range is
     * [0, 1), so 1.0 itself is not contained.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * Copies only the two values. The result has no composition, frames or interpolators, so it
     * covers progress 0 to 1 regardless of this keyframe's frames.
     */
    public Keyframe withValues(Object startValue, Object endValue) {
        return new Keyframe(startValue, endValue);
    }

    /**
     * Adds the frame span, as a share of the composition duration, to the start progress and
     * caches the sum; a null endFrame makes the segment run to 1. The cached value is not
     * recomputed if endFrame is reassigned after the first call.
     */
    public float getEndProgress() {
        if (this.composition == null) {
            return 1.0f;
        }
        if (this.endProgress == Float.MIN_VALUE) {
            Float frame = this.endFrame;
            if (frame == null) {
                this.endProgress = 1.0f;
            } else {
                // Example: startProgress 0.25, frames 10 to 30 and getDurationFrames() returning 80 give 0.25 + 20
                // / 80 = 0.5.
                this.endProgress = getStartProgress() + ((frame.floatValue() - this.startFrame) / this.composition.getDurationFrames());
            }
        }
        return this.endProgress;
    }

    /**
     * Unboxes endValue on the first call. The value must be a Float: any other type throws
     * ClassCastException, and null throws NullPointerException.
     */
    public float getEndValueFloat() {
        if (this.endValueFloat == -3987645.8f) {
            this.endValueFloat = ((Float) this.endValue).floatValue();
        }
        return this.endValueFloat;
    }

    /**
     * Integer counterpart of getEndValueFloat; calling it on a keyframe that holds Float values
     * throws ClassCastException.
     */
    public int getEndValueInt() {
        if (this.endValueInt == 784923401) {
            this.endValueInt = ((Integer) this.endValue).intValue();
        }
        return this.endValueInt;
    }

    /**
     * The offset from the composition's start frame divided by its duration, cached after the
     * first call. Without a composition the start is 0.
     */
    public float getStartProgress() {
        if (this.composition == null) {
            return 0.0f;
        }
        if (this.startProgress == Float.MIN_VALUE) {
            // Example: startFrame 30, getStartFrame() returning 10 and getDurationFrames() returning 80 give (30 - 10) / 80 =
            // 0.25.
            this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
        }
        return this.startProgress;
    }

    /**
     * Lazy unboxing of startValue, with the same Float requirement as getEndValueFloat.
     */
    public float getStartValueFloat() {
        if (this.startValueFloat == -3987645.8f) {
            this.startValueFloat = ((Float) this.startValue).floatValue();
        }
        return this.startValueFloat;
    }

    /**
     * Lazy unboxing of startValue, which must be an Integer.
     */
    public int getStartValueInt() {
        if (this.startValueInt == 784923401) {
            this.startValueInt = ((Integer) this.startValue).intValue();
        }
        return this.startValueInt;
    }

    /**
     * True only when all three interpolators are null, as in the keyframes built by the two
     * composition-less constructors.
     */
    public boolean hasNoInterpolators() {
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    @Override
    public String toString() {
        // The x and y interpolators are not included in the text.
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + "}";
    }
}
