/*
 * Sizes and places the drawable through the image matrix each time the view's frame is set. The
 * image is enlarged to cover the frame when needed, centred horizontally, and shifted vertically
 * by an offset. Both constructors switch to matrix scaling so that this matrix is what gets drawn.
 */
package com.example.myapp.Shared.ImageOperations;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomCropScalingImageView extends AppCompatImageView
{

    public CustomCropScalingImageView(Context context, AttributeSet attributeSet)
    {

        super(context, attributeSet);

        configureScaleType();

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        if (getDrawable() == null) {

            return super.setFrame(l, t, r, b);

        }

        float frameWidth = r - l;

        float frameHeight = b - t;

        float originalImageWidth = getDrawable().getIntrinsicWidth();

        float originalImageHeight = getDrawable().getIntrinsicHeight();

        // Stays 1 when the image is at least as large as the frame on both axes, so images are
        // only enlarged, never shrunk. Example: a 400x300 frame and a 200x200 image give max(2,
        // 1.5) = 2, which scales the image to 400x400.
        float multiplier = 1.0f; // Scale multiplier

        // Image is smaller than the container. Enlarging it...
        if (frameWidth > originalImageWidth || frameHeight > originalImageHeight) {
            multiplier = Math.max(frameWidth / originalImageWidth, frameHeight / originalImageHeight);
        }

        final float scaledImageWidth = originalImageWidth * multiplier;

        final float scaledImageHeight = originalImageHeight * multiplier;

        final Matrix matrix = getImageMatrix();

        matrix.setScale(multiplier, multiplier, 0, 0);

        // The image is centred horizontally. Vertically it is shifted up only when 85% of its
        // scaled height overflows the frame. With the 400x400 example, 300 - 340 = -40 moves it up
        // by 40. When that 85% fits, the offset is 0 and the image stays top-aligned.
        matrix.postTranslate((frameWidth - scaledImageWidth) / 2f, Math.min(0f, frameHeight - scaledImageHeight * 0.85f));

        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);

    }

    /**
     * ImageView applies the matrix set in setFrame only under the MATRIX scale type. Any other
     * scale type would replace it with its own fitting.
     */
    private void configureScaleType() {

        setScaleType(ImageView.ScaleType.MATRIX);

    }

    public CustomCropScalingImageView(Context context, AttributeSet attributeSet, int defStyleAttr)
    {

        super(context, attributeSet, defStyleAttr);

        configureScaleType();

    }

}
