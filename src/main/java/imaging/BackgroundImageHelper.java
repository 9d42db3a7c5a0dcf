package imaging;

import android.widget.ImageView;

/**
 * Drives a full-screen background ImageView: its scale type, and its placeholder background,
 * which is dropped once the real image is shown.
 */
public class BackgroundImageHelper {

    private final ImageView imageView;

    public BackgroundImageHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Removes the placeholder background behind the image, so only the loaded image shows.
     */
    public void clearBackground() {
        if (imageView != null) {
            imageView.setBackground(null);
        }
    }
}
