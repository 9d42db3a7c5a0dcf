/*
 * Shows images loaded by Picasso through a Target that the view owns. When a bitmap arrives, it is
 * wrapped in a drawable and installed, then the view is made visible. The bitmap fades in over 250
 * ms if it did not come from the memory cache or if alwaysFadeIn is set. The same Target callbacks
 * raise and clear a loading flag. The URL is only stored and returned.
 */
package com.example.myapp.Shared.ImageOperations;

import app.util.Logger;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyImageView extends AppCompatImageView {
    /**
     * The field holds a reference to the Target for the life of the view. setTarget swaps it for a
     * caller-supplied one, and that replacement drops the fade-in and flag handling below.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            Drawable d = new BitmapDrawable(getResources(), bitmap);
            // A bitmap from the memory cache appears at once unless alwaysFadeIn forces the
            // animation. Disk and network loads always fade.
            if(alwaysFadeIn || !from.equals(Picasso.LoadedFrom.MEMORY)){
                final ValueAnimator animator =  ValueAnimator.ofFloat(0f, 1f).setDuration(250);

                // Maps the animated fraction 0..1 onto alpha 0..255. For example, 0.5 gives alpha
                // 127.
                animator.addUpdateListener(animation -> d.setAlpha((int)(animation.getAnimatedFraction() * 255f)));

                // Alpha is cleared before the drawable is installed, so the first frame drawn is
                // transparent rather than fully opaque.
                d.setAlpha(0);
                setImageDrawable(d);
                animator.start();
            } else
            {
                d.setAlpha(255);
                setImageDrawable(d);
            }

            setVisibility(VISIBLE);
            loading = false;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable d)
        {
            // On failure the current drawable and visibility are left as they are. Only the
            // loading flag is cleared.
            loading = false;
        }

        @Override
        public void onPrepareLoad(Drawable d)
        {
            loading = true;
            Logger.log("PICASSO", "onPrepareLoad");
        }
    };
    /**
     * Set true in onPrepareLoad and false after a load or a failure. setLoading can override it
     * from outside.
     */
    private boolean loading;

    private boolean alwaysFadeIn;

    public void setAlwaysFadeIn(boolean alwaysFadeIn) {
        this.alwaysFadeIn = alwaysFadeIn;
    }

    private String url;

    public Target getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public MyImageView(Context context) {
        super(context);
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MyImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
