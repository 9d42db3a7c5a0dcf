package transformations;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the square thumbnails ImageHelper loads (avatars, notification and
 * conversation images, requested as WxW Thumbor URLs): crops the centre square of the bitmap and
 * scales it down to at most MAX_SIDE, the largest thumbnail width ImageHelper requests (half the
 * display width, at most 1080 px). A square bitmap no larger than that passes unchanged.
 */
public class ThumbnailTransformation implements Transformation {

    private static final int MAX_SIDE = 1080;

    @Override
    public Bitmap transform(Bitmap source) {
        final int w = source.getWidth();
        final int h = source.getHeight();
        final int side = Math.min(w, h);
        final int target = Math.min(side, MAX_SIDE);
        if (w == h && side == target) {
            return source;
        }
        Bitmap square = Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side);
        Bitmap result = side == target ? square : Bitmap.createScaledBitmap(square, target, target, true);
        if (square != result && square != source) {
            square.recycle();
        }
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "thumbnail(" + MAX_SIDE + ")";
    }
}
