/*
 * A RelativeLayout that inflates the layout LayoutIds2.layoutId into itself when it is
 * constructed, so the inflated views become its own children.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.myapp.LayoutIds2;

public class RemainView extends RelativeLayout {

    public RemainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        View.inflate(context, LayoutIds2.layoutId, this);
    }
}
