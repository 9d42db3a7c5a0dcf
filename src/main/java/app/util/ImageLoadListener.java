package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

/**
 * Result callback of the ImageHelper loads. ImageHelper's Picasso target forwards each finished
 * load here: the bitmap with where it came from, or the error with Picasso's error drawable.
 */
public interface ImageLoadListener
{
	void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

	void onBitmapFailed(Exception e, Drawable errorDrawable);
}
