/*
 * Supplies a value for a Lottie animation property. By default it returns the fixed value given at
 * construction, whatever the frame. getValueAt packs the frame data into one request object and
 * passes it to getValueInternal, which subclasses can override to compute the value from that
 * request instead.
 */
package app.animation;

import androidx.annotation.Nullable;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class ValueCallback2 {
    @Nullable
    protected Object value;
    /**
     * One request object is reused for every getValueAt call, so its contents are overwritten each
     * time and should not be kept after the call returns.
     */
    private final LottieFrameInfo frameInfo = new LottieFrameInfo();
    private BaseKeyframeAnimation keyframe;

    public ValueCallback2() {
        this.value = null;
    }

    public ValueCallback2(@Nullable Object value) {
        this.value = value;
    }

    public final void setKeyframe(@Nullable BaseKeyframeAnimation keyframe) {
        this.keyframe = keyframe;
    }

    @Nullable
    public Object getValueInternal(LottieFrameInfo request) {
        return this.value;
    }

    // Fills the shared request object and passes it on to getValueInternal.
    @Nullable
    public final Object getValueAt(float startFrame, float endFrame, Object startValue, Object endValue, float progress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValueInternal(this.frameInfo.set(startFrame, endFrame, startValue, endValue, progress, interpolatedKeyframeProgress, overallProgress));
    }
}
