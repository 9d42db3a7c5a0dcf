/*
 * Singleton Transformation2 that returns the given resource unchanged and writes nothing into the
 * disk cache key.
 */
package app.imaging;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import app.cache.Transformation2;

public final class IdentityTransformation implements Transformation2 {

    private static final Transformation2 INSTANCE = new IdentityTransformation();

    private IdentityTransformation() { }

    public static IdentityTransformation getInstance() {
        // The cast always succeeds because INSTANCE is constructed as an IdentityTransformation.
        return (IdentityTransformation) IdentityTransformation.INSTANCE;
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Adding no bytes leaves the digest exactly as the caller built it.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
