/*
 * A NestedScrollView whose size-change handling catches any Throwable thrown by the superclass and
 * passes it to CrashReporter instead of letting it propagate. It also declares that it has no
 * overlapping rendering.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.example.myapp.Analytics.CrashReporter;

public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After a failure the error is only reported and not rethrown, so the caller of
        // onSizeChanged never sees it.
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (Throwable t) {
            CrashReporter.report(t);
        }
    }

    /**
     * Returning false lets the framework apply alpha to each drawn element directly instead of
     * first drawing this view into an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
