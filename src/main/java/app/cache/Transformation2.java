/*
 * Declares a cache-keyed transformation that turns a resource into one sized for a target width
 * and height.
 */
package app.cache;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation2 extends CacheKey{

    Resource transform(Context context,
                                     Resource resource,
                                     int outWidth,
                                     int outHeight);
}
