package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.squareup.picasso.Cache;

import java.util.Map;

/**
 * Picasso's memory cache for ImageHelper: an LRU of decoded bitmaps bounded by their byte size
 * (ImageHelper passes a share of the app's memory class). Picasso keys an entry by the request
 * URI followed by a newline and its options, so lookups by URI (containsKey, clearKeyUri) match
 * every entry of that URI.
 */
public class MemoryImageCache implements Cache {

    private final LruCache<String, Bitmap> cache;

    public MemoryImageCache(int maxSizeBytes) {
        cache = new LruCache<String, Bitmap>(maxSizeBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        // A bitmap larger than the whole cache is not kept; it would only evict everything else.
        if (bitmap.getAllocationByteCount() > cache.maxSize()) {
            cache.remove(key);
            return;
        }
        cache.put(key, bitmap);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    public void clearKeyUri(String uri) {
        for (String key : cache.snapshot().keySet()) {
            if (matchesUri(key, uri)) {
                cache.remove(key);
            }
        }
    }

    /**
     * Drops every entry; ImageHelper calls it when memory runs low.
     */
    public void clearCache() {
        clear();
    }

    /**
     * True when an entry is held for key, either as the exact key or as the URI of a Picasso key.
     */
    public boolean containsKey(String key) {
        if (key == null) {
            return false;
        }
        for (Map.Entry<String, Bitmap> entry : cache.snapshot().entrySet()) {
            if (matchesUri(entry.getKey(), key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesUri(String key, String uri) {
        return key.equals(uri) || (key.startsWith(uri) && key.length() > uri.length() && key.charAt(uri.length()) == '\n');
    }
}
