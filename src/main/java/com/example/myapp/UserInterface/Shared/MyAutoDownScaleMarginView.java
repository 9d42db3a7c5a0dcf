/*
 * A plain view whose positive layout height and width are shrunk when the screen is judged small,
 * so it can act as a spacer that gets smaller on such screens. The constructors make that judgment
 * and store it in static fields shared by every instance. setLayoutParams then applies a factor
 * taken from a numeric string tag, or 0.7.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.BoolResources;
import com.example.myapp.MainActivity;

public class MyAutoDownScaleMarginView extends View {

    /**
     * Set only after a check on a screen not flagged large. On large screens the check therefore
     * repeats on each construction, and scaleEnabled stays false.
     */
    private static boolean initialized = false;

    private static boolean scaleEnabled = false;

    private ViewGroup.LayoutParams scaledParams;
    private int scaledHeight;
    private int scaledWidth;
    public MyAutoDownScaleMarginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        detectSmallScreen(context);
    }

    private static boolean detectSmallScreen(Context context) {
        try {
            if (!initialized) {
                if (!context.getResources().getBoolean(BoolResources.largeScreenFlag)) {
                    initialized = true;
                    DisplayMetrics metrics = new DisplayMetrics();
                    MainActivity.getInstance().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                    boolean verySmallScreenByPixels = metrics.heightPixels <= 1280;
                    float ratio = (float) metrics.heightPixels / metrics.widthPixels;
                    float fontScale = (metrics.scaledDensity / metrics.density);
                    // small, short or low-density screens and large font scales get scaled down
                    if (verySmallScreenByPixels || ratio < 1.76 || ratio < 1.78 && metrics.density <= 3 || fontScale >= 1.4f)
                        scaleEnabled = true;
                }
            }
        } catch (Throwable ex) {
            CrashReporter.report(ex);
        }

        return scaleEnabled;
    }

    public MyAutoDownScaleMarginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        detectSmallScreen(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Skips the object this view last scaled if its size is unchanged, so passing the same
        // params again does not shrink them twice. Negative sizes, such as match and wrap values,
        // are left alone.
        if (params != null && params.height > 0 && scaleEnabled
                && !(params == scaledParams && params.height == scaledHeight && params.width == scaledWidth)) {

            float defaultScaleFactor = 0.7f;

            if(getTag() instanceof String) {
                try {
                    // A tag of "0.5" halves a height of 100 to 50. A tag outside 0 to 1, such as
                    // "2", resets the factor to 0.7, giving 70, and an unparsable tag keeps 0.7.
                    float scale = Float.parseFloat((String) getTag());
                    if(scale>=0f && scale<1.0f)
                        defaultScaleFactor = scale;
                    else
                        defaultScaleFactor = 0.7f;
                } catch (Throwable ex) {
                }
            }
            // The passed params object is changed in place, and the cast truncates: 0.7 * 45 =
            // 31.5 becomes 31.
            params.height = (int) (params.height * defaultScaleFactor);
            if (params.width > 0)
                params.width = (int) (params.width * defaultScaleFactor);
            scaledParams = params;
            scaledHeight = params.height;
            scaledWidth = params.width;
        }
        super.setLayoutParams(params);
    }
}
