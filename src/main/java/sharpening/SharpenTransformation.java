package sharpening;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that sharpens a bitmap with the 3x3 kernel
 * [0 -1 0 / -1 5 -1 / 0 -1 0] on the colour channels; alpha is kept, border pixels use their
 * clamped neighbours. ImageHelper reloads small images through it so that upscaled thumbnails look
 * less soft.
 */
public class SharpenTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        final int w = source.getWidth();
        final int h = source.getHeight();
        final int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        final int[] out = new int[w * h];

        for (int y = 0; y < h; y++) {
            final int up = (y > 0 ? y - 1 : y) * w;
            final int down = (y < h - 1 ? y + 1 : y) * w;
            for (int x = 0; x < w; x++) {
                final int left = x > 0 ? x - 1 : x;
                final int right = x < w - 1 ? x + 1 : x;
                final int c = in[y * w + x];
                int result = c & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int value = 5 * ((c >> shift) & 0xff)
                            - ((in[up + x] >> shift) & 0xff)
                            - ((in[down + x] >> shift) & 0xff)
                            - ((in[y * w + left] >> shift) & 0xff)
                            - ((in[y * w + right] >> shift) & 0xff);
                    result |= (value < 0 ? 0 : (value > 255 ? 255 : value)) << shift;
                }
                out[y * w + x] = result;
            }
        }

        Bitmap sharpened = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return sharpened;
    }

    @Override
    public String key() {
        return "sharpen3x3";
    }
}
