/*
 * A CircleImageView that fades in hidden sibling views tagged with the overlayTag string resource
 * when it first receives an image, then shows the image.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.myapp.StyleResourceIds;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyCircleImageView extends CircleImageView {
    public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyCircleImageView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Runs only on the change from no drawable to a non-null one, with a ViewGroup parent;
        // later image changes do not trigger the fade, and this view is included if its own tag
        // matches.
        if(drawable != null && getDrawable()== null && getParent() instanceof ViewGroup) {
            String tag = getContext().getString(StyleResourceIds.overlayTag);
            for (int y = 0; y < ((ViewGroup) getParent()).getChildCount(); y++) {
                if (((ViewGroup) getParent()).getChildAt(y) != null && tag.equals(((ViewGroup) getParent()).getChildAt(y).getTag())) {
                    View view = ((ViewGroup) getParent()).getChildAt(y);
                    if(view.getVisibility() != View.VISIBLE) {
                        // Alpha goes to 0 before the view becomes visible, so it does not flash at
                        // full opacity; it then reaches 1 over 900 ms after a 200 ms delay.
                        view.setAlpha(0f);
                        view.animate().alpha(1f).setDuration(900).setStartDelay(200);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        super.setImageDrawable(drawable);
    }
}
