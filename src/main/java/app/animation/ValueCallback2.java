package app.animation;

import androidx.annotation.Nullable;

import app.keyframe.KeyframeAnimation;

/**
 * The default getValueInternal returns the fixed value and ignores the request. Subclasses can
 * override it to derive a value from the request.
 */
public class ValueCallback2 {
    @Nullable
    protected Object value;
    /**
     * The same instance is passed to getValueInternal on every getValueAt call, so no reference to
     * it should be kept afterwards.
     */
    private final ValueRequest frameInfo = new ValueRequest();
    private KeyframeAnimation keyframe;

    public ValueCallback2() {
        this.value = null;
    }

    public ValueCallback2(@Nullable Object value) {
        this.value = value;
    }

    public final void setKeyframe(@Nullable KeyframeAnimation keyframe) {
        this.keyframe = keyframe;
    }

    @Nullable
    public Object getValueInternal(ValueRequest request) {
        return this.value;
    }

    // Fills the shared request object and passes it on to getValueInternal.
    @Nullable
    public final Object getValueAt(float startFrame, float endFrame, Object startValue, Object endValue, float progress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValueInternal(this.frameInfo.buildRequest(startFrame, endFrame, startValue, endValue, progress, interpolatedKeyframeProgress, overallProgress));
    }
}
