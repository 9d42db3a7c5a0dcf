package app.cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Identifies data that takes part in a disk cache key.
 */
public interface CacheKey {

    /**
     * All implementations encode strings with this charset, so equal keys give equal digest bytes.
     */
    Charset CHARSET = Charset.forName("UTF-8");

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();

    /**
     * Adds the data of this key to the given digest.
     *
     * @param messageDigest the {@link MessageDigest} to update.
     */
    void updateDiskCacheKey(MessageDigest messageDigest);
}
