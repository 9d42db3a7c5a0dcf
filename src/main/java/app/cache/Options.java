/*
 * Holds option-to-value pairs that form part of a disk cache key. Lookups fall back to the
 * option's default, and equality, hash and digest all come from the map's contents.
 */
package app.cache;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * A set of {@link Option}s and their values.
 */
public final class Options implements CacheKey{
    /**
     * Keys compare by Option equality, which looks only at the key string, so two Option instances
     * with the same key share one entry.
     */
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();


    public Object get(Option<?> key) {
        // The containsKey check keeps an explicitly stored null: after set(opt, null), get returns
        // null rather than the option's default.
        return values.containsKey(key) ? values.get(key) : key.getValue();
    }

    public void putAll(Options other) {
        // Where both maps hold an equal option, the value from other replaces the one here.
        values.putAll((SimpleArrayMap<? extends Option<?>, ?>) other.values);
    }

    public <T> Options set(Option<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Each entry's option writes its key bytes and value through its own updater, so options
        // built with the no-op default updater add nothing to the digest.
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.keyAt(i);
            Object value = values.valueAt(i);
            updateDigestEntry(option, value, messageDigest);
        }
    }

    /**
     * Binds the wildcard to T so the unchecked cast compiles; the value's type is not checked at
     * runtime.
     */
    @SuppressWarnings("unchecked")
    private static <T> void updateDigestEntry(
            Option<T> key, Object value, MessageDigest md) {
        key.updateDigest((T) value, md);
    }
}
