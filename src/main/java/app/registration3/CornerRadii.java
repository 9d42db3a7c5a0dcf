package app.registration3;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The four corner radii of a rounded rectangle, in pixels, clockwise from the top left. Used to
 * clip a view's children to its rounded outline; with all four at 0 the outline is the plain
 * rectangle.
 */
public final class CornerRadii {

    public final float topLeft;
    public final float topRight;
    public final float bottomRight;
    public final float bottomLeft;

    public CornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    /**
     * A new closed path around the rectangle from (0, 0) to (width, height) with these corners.
     */
    public Path path(float width, float height) {
        Path path = new Path();
        path.addRoundRect(new RectF(0f, 0f, width, height),
                new float[] {topLeft, topLeft, topRight, topRight,
                        bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        return path;
    }
}
