package imaging;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Hands on a bitmap that can be drawn and scaled in software: hardware or reduced-colour bitmaps
 * (API 28+ decoding) are copied to ARGB_8888, others pass unchanged. Used before further
 * transformations and for small icons that are shown again at full colour.
 */
public class ImageTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getConfig() == Bitmap.Config.ARGB_8888) {
            return source;
        }
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, false);
        if (copy == null) {
            return source;
        }
        source.recycle();
        return copy;
    }

    @Override
    public String key() {
        return "ImageTransformation";
    }
}
