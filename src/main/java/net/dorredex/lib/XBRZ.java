package net.dorredex.lib;

import android.graphics.Bitmap;

/**
 * Edge-aware pixel upscaler in the spirit of xBR. Every source pixel becomes a factor x factor
 * block. For each of its four corners the weighted colour distances along the two diagonals of the
 * surrounding 4x4 kernel are compared; when the pixels run along the diagonal that cuts the corner
 * off (an edge), the corner's output pixels are blended toward the closer of the two neighbours
 * on that edge, which smooths jagged diagonals instead of repeating blocks. Elsewhere the pixel is
 * copied. ImageHelper uses it to lift too small profile images (Times2) before upload.
 */
public class XBRZ {

    /**
     * The scale factors on offer.
     */
    public enum ScaleSize {
        Times2(2);

        final int factor;

        ScaleSize(int factor) {
            this.factor = factor;
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap scaled by the given factor; the source is left as it is.
     */
    public Bitmap scaleImage(Bitmap source, ScaleSize scaleSize) {
        final int w = source.getWidth();
        final int h = source.getHeight();
        final int n = scaleSize.factor;
        final int[] src = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        final int[] out = new int[w * n * h * n];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int e = src[y * w + x];
                for (int j = 0; j < n; j++) {
                    for (int i = 0; i < n; i++) {
                        // Offset of the output pixel's centre from the source pixel's centre, in
                        // source pixels (-0.5..0.5); its signs name the corner it lies in.
                        float u = (i + 0.5f) / n - 0.5f;
                        float v = (j + 0.5f) / n - 0.5f;
                        int color = e;
                        if (u != 0 && v != 0) {
                            int blend = cornerColor(src, w, h, x, y, u > 0 ? 1 : -1, v > 0 ? 1 : -1);
                            if (blend != e) {
                                // Deeper into the corner means more of the edge colour: 0.5 at 2x.
                                color = mix(e, blend, Math.min(1f, Math.abs(u) + Math.abs(v)));
                            }
                        }
                        out[(y * n + j) * (w * n) + x * n + i] = color;
                    }
                }
            }
        }
        return Bitmap.createBitmap(out, w * n, h * n, Bitmap.Config.ARGB_8888);
    }

    /**
     * xBR rule for the corner of (x, y) in direction (sx, sy), named as for the lower right one:
     * E the pixel, F/H its side neighbours, I the diagonal one. Returns the colour the corner
     * should lean to, or E when there is no edge across it.
     */
    private static int cornerColor(int[] p, int w, int h, int x, int y, int sx, int sy) {
        int e = at(p, w, h, x, y);
        int f = at(p, w, h, x + sx, y), hh = at(p, w, h, x, y + sy), i = at(p, w, h, x + sx, y + sy);
        int b = at(p, w, h, x, y - sy), d = at(p, w, h, x - sx, y);
        int c = at(p, w, h, x + sx, y - sy), g = at(p, w, h, x - sx, y + sy);
        int f4 = at(p, w, h, x + 2 * sx, y), i4 = at(p, w, h, x + 2 * sx, y + sy);
        int h5 = at(p, w, h, x, y + 2 * sy), i5 = at(p, w, h, x + sx, y + 2 * sy);

        // Distances along the anti-diagonal (F-H direction) and along the main diagonal (E-I).
        int alongFH = dist(e, c) + dist(e, g) + dist(i, f4) + dist(i, h5) + 4 * dist(hh, f);
        int alongEI = dist(hh, d) + dist(hh, i5) + dist(f, i4) + dist(f, b) + 4 * dist(e, i);
        if (alongFH >= alongEI) {
            return e;
        }
        return dist(e, f) <= dist(e, hh) ? f : hh;
    }

    /** Pixel at (x, y), clamped to the image border. */
    private static int at(int[] p, int w, int h, int x, int y) {
        x = x < 0 ? 0 : (x >= w ? w - 1 : x);
        y = y < 0 ? 0 : (y >= h ? h - 1 : y);
        return p[y * w + x];
    }

    /** Perceptual colour distance: YUV differences weighted 48/7/6 as in xBR, plus alpha. */
    private static int dist(int a, int b) {
        int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
        int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff);
        int db = (a & 0xff) - (b & 0xff);
        int da = (a >>> 24) - (b >>> 24);
        float y = 0.299f * dr + 0.587f * dg + 0.114f * db;
        float cu = -0.169f * dr - 0.331f * dg + 0.5f * db;
        float cv = 0.5f * dr - 0.419f * dg - 0.081f * db;
        return (int) (48 * Math.abs(y) + 7 * Math.abs(cu) + 6 * Math.abs(cv) + 48 * Math.abs(da));
    }

    /** Linear mix of two ARGB colours; t is the share of b. */
    private static int mix(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xff;
            int cb = (b >>> shift) & 0xff;
            result |= (Math.round(ca + (cb - ca) * t) & 0xff) << shift;
        }
        return result;
    }
}
