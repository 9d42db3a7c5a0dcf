package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmaps drawn in code for particle effects.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Filled hearts on a transparent square, one set per colour: variants sizes per colour, evenly
     * spaced from half of size up to size (px). With colors {a, b}, size 60 and 10 variants this
     * gives 20 bitmaps, 30 to 60 px wide. A variant count below 1 counts as 1 (only size).
     */
    public static List<Bitmap> createHeartBitmaps(int[] colors, int size, int variants) {
        final int count = Math.max(1, variants);
        final List<Bitmap> bitmaps = new ArrayList<>(colors.length * count);
        for (int color : colors) {
            for (int i = 0; i < count; i++) {
                final int side = count == 1 ? size : Math.max(1, size / 2 + (size - size / 2) * i / (count - 1));
                bitmaps.add(createHeartBitmap(color, side));
            }
        }
        return bitmaps;
    }

    private static Bitmap createHeartBitmap(int color, int side) {
        final Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        final float w = side;
        final float h = side;
        // Two cubic lobes meeting in the top notch and at the bottom tip.
        final Path path = new Path();
        path.moveTo(w / 2f, h * 0.3f);
        path.cubicTo(w * 0.5f, h * 0.05f, w * 0.05f, h * 0.0f, w * 0.05f, h * 0.35f);
        path.cubicTo(w * 0.05f, h * 0.6f, w * 0.35f, h * 0.75f, w / 2f, h * 0.95f);
        path.cubicTo(w * 0.65f, h * 0.75f, w * 0.95f, h * 0.6f, w * 0.95f, h * 0.35f);
        path.cubicTo(w * 0.95f, h * 0.0f, w * 0.5f, h * 0.05f, w / 2f, h * 0.3f);
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
