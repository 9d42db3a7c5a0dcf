package app.cache;

import app.cacheutil.Preconditions;

import java.security.MessageDigest;

/**
 * A named option with a default value. Options are equal when their keys are equal.
 *
 * @param <T> The type of the option's value.
 */
public final class Option<T> {

    private final T value;
    private final String key;
    private final KeyUpdater<T> updater;
    /**
     * Filled lazily from key on the first digest update. It is volatile so another thread sees a
     * fully written array. Two threads may both encode it, which only repeats equal work.
     */
    private volatile byte[] keyBytes;

    /**
     * Returns a new Option for the given key with a null default value and an updater that does nothing.
     *
     * @param <T>  The type of the data for the key.
     * @param key  The String used to represent the value passed along the pipeline.
     */
    public static <T> Option<T> forKey(String key) {
        // The no-op updater writes nothing, so an option made this way never changes the disk
        // cache key.
        return new Option<>(key, null, Option.<T>defaultUpdater());
    }

    /**
     * Returns a new Option for the given key and default value with an updater that does nothing.
     *
     * @param key  The String used to represent the value passed along the pipeline.
     * @param value The default value of the option.
     * @param <T2>  The type of the data for the value.
     */
    public static <T2> Option<T2> forKeyValue(String key, T2 value) {
        return new Option<>(key, value, Option.<T2>defaultUpdater());
    }

    /**
     * Returns the default value given when this option was created.
     */
    public T getValue() {
        return value;
    }

    /**
     * Main constructor for Option.
     *
     * @param key  The String key to represent the value passed along the pipeline.
     * @param value The default value.
     * @param updater The updater to use when calculating the cache key.
     */
    private Option(String key, T value, KeyUpdater<T> updater) {
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    /**
     * Returns a new Option for the given key, default value and updater.
     *
     * @param key  The String used to represent the value passed along the pipeline.
     * @param value The default value of the option.
     * @param updater The updater to use when calculating the cache key.
     * @param <T2>  The type of the data for the value.
     */
    public static <T2> Option<T2> create(
            String key, T2 value, KeyUpdater<T2> updater) {
        return new Option<>(key, value, updater);
    }

    /**
     * One shared instance serves every type parameter. The unchecked cast in defaultUpdater holds
     * because update never reads the value.
     */
    private static final KeyUpdater<Object> NO_OP_UPDATER =
            new KeyUpdater<Object>() {
                @Override
                public void update(
                        byte[] keyBytes, Object value, MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    @SuppressWarnings("unchecked")
    private static <T> KeyUpdater<T> defaultUpdater() {
        return (KeyUpdater<T>) NO_OP_UPDATER;
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        // Only the key is compared. Options that share a key but differ in default or updater are
        // equal and replace each other in maps.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * Updates the given digest with this option's key and the given value.
     */
    @SuppressWarnings("unchecked")
    public void updateDigest(Object value, MessageDigest digest) {
        // The cast is unchecked at runtime, so a value of the wrong type fails only when the
        // updater uses it as T.
        updater.update(getKeyBytes(), (T) value, digest);
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(CacheKey.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Writes an option's key bytes and value into a digest.
     */
    public interface KeyUpdater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
