/*
 * A DrawerLayout whose touch interception catches any Throwable from the superclass and reports it
 * to CrashReporter instead of crashing.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.example.myapp.Analytics.CrashReporter;

public class StableDrawerLayout extends DrawerLayout {
    public StableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StableDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }

        // Returning false after a failure means the drawer does not intercept the event, so the
        // event goes on to the children.
        return false;
    }
}
