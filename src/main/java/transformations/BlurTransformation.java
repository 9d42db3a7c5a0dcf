package transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs a bitmap with the given radius in pixels. Three passes of a
 * separable box blur (running sums, horizontal then vertical) approximate a Gaussian blur; it runs
 * in plain Java, so it needs no RenderScript. Used by ImageHelper for blurred (hidden) images.
 */
public class BlurTransformation implements Transformation {

    private final int radius;

    /**
     * The context is taken for the callers' signature; the blur itself needs none.
     */
    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (radius < 1) {
            return source;
        }
        final int w = source.getWidth();
        final int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];

        for (int pass = 0; pass < 3; pass++) {
            // Horizontal pass reads pixels and writes buffer transposed, so the second call
            // (again along rows of the transposed image) is the vertical pass and transposes back.
            boxBlurTranspose(pixels, buffer, w, h, radius);
            boxBlurTranspose(buffer, pixels, h, w, radius);
        }

        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return blurred;
    }

    /**
     * Averages each row of in (w x h) over a window of 2r+1 pixels, clamped at the ends, and
     * writes the result transposed into out (h x w).
     */
    private static void boxBlurTranspose(int[] in, int[] out, int w, int h, int r) {
        final int window = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            final int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int c = in[row + Math.min(Math.max(k, 0), w - 1)];
                sa += c >>> 24; sr += (c >> 16) & 0xff; sg += (c >> 8) & 0xff; sb += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int drop = in[row + Math.max(x - r, 0)];
                sa += (add >>> 24) - (drop >>> 24);
                sr += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                sb += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + radius + ")";
    }
}
