package net.dorredex.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * In-memory store of replies, kept on the DatingRequestBuilder (mCache) that every ApiClient of one
 * AppConfigService shares. ApiClient keys an entry by the request text and only uses it while it
 * is younger than the cache time the client was built with; nothing is written to disk.
 */
public class MyCache {

    private static class Entry {
        final Object value;
        final long storedAt;

        Entry(Object value, long storedAt) {
            this.value = value;
            this.storedAt = storedAt;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    /**
     * Returns the value stored under key when it is at most maxAgeMillis old, otherwise null. An
     * entry found too old is dropped.
     */
    public synchronized Object get(String key, long maxAgeMillis) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.storedAt > maxAgeMillis) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Stores value under key with the current time, replacing an earlier entry, and drops entries
     * older than maxAgeMillis so that the map does not grow without bound.
     */
    public synchronized void put(String key, Object value, long maxAgeMillis) {
        long now = System.currentTimeMillis();
        Iterator<Entry> it = entries.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().storedAt > maxAgeMillis) {
                it.remove();
            }
        }
        entries.put(key, new Entry(value, now));
    }

    public synchronized void clear() {
        entries.clear();
    }
}
