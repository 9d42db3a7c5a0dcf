/*
 * Shares compositions by string key through one process-wide instance; get and put both treat a
 * null key as a no-op, so such a key always misses and is never stored.
 */
package animation.font;

import androidx.collection.LruCache;

public class FontCache
{
    
    private static final FontCache INSTANCE = new FontCache();
    
    /**
     * Holds at most 20 entries; a 21st put evicts the least recently used one.
     */
    private final LruCache<String, com.airbnb.lottie.LottieComposition> cache = new LruCache<>(20);

    
    public static FontCache getInstance()
    {
        return INSTANCE;
    }
    
    FontCache()
    {
    }
    
    public com.airbnb.lottie.LottieComposition get(String key)
    {
        if (key == null)
        {
            return null;
        }
        return this.cache.get(key);
    }
    
    public void put(String key, com.airbnb.lottie.LottieComposition value)
    {
        if (key == null)
        {
            return;
        }
        this.cache.put(key, value);
    }
    
}
