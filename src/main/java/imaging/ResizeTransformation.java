package imaging;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales the bitmap to exactly the given width and height with filtering. Used after
 * ImageTransformation to upscale small chat images (ChatviewRedesignedFragment doubles both
 * sides), so the source is already a software ARGB_8888 bitmap. A bitmap of that size already
 * passes unchanged.
 */
public class ResizeTransformation implements Transformation {

    private final int targetWidth;
    private final int targetHeight;

    public ResizeTransformation(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resize(" + targetWidth + "x" + targetHeight + ")";
    }
}
