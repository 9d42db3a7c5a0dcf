/*
 * Caches full user profiles by slug for two minutes, using the app's synced clock both to stamp an
 * entry and to check its age. Both maps are static, so every instance reads and writes one shared
 * cache. Each map has its own monitor: the read path holds the timestamp lock and takes the
 * profile lock inside it, while put, remove and clear take the two locks one after the other. A
 * profile is served only if put stored it and it is still fresh; updateEntry can replace a cached
 * profile but never adds one.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import app.util.Logger;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.AppConfigService;

import java.util.HashMap;
import java.util.Locale;

public class FullDetailsUserProfilesCacheWrapper {
    public static final String TAG = "FullDetailsUserProfilesCacheWrapper";
    /**
     * Profiles keyed by slug; only put adds keys, and it writes a matching timestamp in the map
     * below.
     */
    private static final HashMap<String, UserProfile> _cachedFullDetailsUserProfiles = new HashMap<>();
    /**
     * Store time in milliseconds from getSyncedTimeMillis(true) for each slug; the read path
     * checks this map, not the profile map, to decide a hit.
     */
    private static final HashMap<String, Long> _cachedFullDetailsUserProfilesCachingTimestamp = new HashMap<>();

    public void clear() {
        synchronized (_cachedFullDetailsUserProfiles) {
            _cachedFullDetailsUserProfiles.clear();
        }

        synchronized (_cachedFullDetailsUserProfilesCachingTimestamp) {
            _cachedFullDetailsUserProfilesCachingTimestamp.clear();
        }
    }

    public UserProfile getFullDetailsUserProfile(String key) {
        synchronized (_cachedFullDetailsUserProfilesCachingTimestamp) {
            Logger.log(TAG, "profilesDebug:    FullDetailsUserProfilesCacheWrapper - getFullDetailsUserProfile()");
            // A miss on the key as given is retried in lower case with US rules, so "Alice" is
            // found under "alice"; a null key is looked up unchanged.
            if (key != null && !_cachedFullDetailsUserProfilesCachingTimestamp.containsKey(key))
                key = key.toLowerCase(Locale.US);

            if (_cachedFullDetailsUserProfilesCachingTimestamp.containsKey(key)) {
                Logger.log(TAG, "profilesDebug:    FullDetailsUserProfilesCacheWrapper - getFullDetailsUserProfile() - list contains key");
                Long boxedTimestamp = _cachedFullDetailsUserProfilesCachingTimestamp.get(key);
                if (boxedTimestamp != null) {
                    Logger.log(TAG, "profilesDebug:    FullDetailsUserProfilesCacheWrapper - getFullDetailsUserProfile() - boxedTimestamp != null");
                    long timeStamp = boxedTimestamp;

                    // Age is now minus store time: an entry stored at 1,000,000 ms is returned up
                    // to 1,120,000 ms and removed on any read after that.
                    long cachingStoreTime = AppConfigService.getInstance().getSyncedTimeMillis(true);

                    // cached entries are valid for two minutes
                    if ((cachingStoreTime - timeStamp) <= 120000L) {
                        Logger.log(TAG, "profilesDebug:    FullDetailsUserProfilesCacheWrapper - getFullDetailsUserProfile() - cached profile is returned");
                        synchronized (_cachedFullDetailsUserProfiles) {
                            // Returns null if the profile map holds no entry for the key even
                            // though the timestamp map did.
                            return _cachedFullDetailsUserProfiles.get(key);
                        }
                    }
                    else {
                        Logger.log(TAG, "profilesDebug:    FullDetailsUserProfilesCacheWrapper - getFullDetailsUserProfile() - cached profile is too old");
                        // Dropping the stale entry from both maps makes later reads miss at once
                        // instead of retesting its age.
                        _cachedFullDetailsUserProfilesCachingTimestamp.remove(key);
                        synchronized (_cachedFullDetailsUserProfiles) {
                            _cachedFullDetailsUserProfiles.remove(key);
                        }
                    }
                }
            }
        }

        // Reached on a miss, an expired entry or a null stored time.
        return null;
    }

    public void put(UserProfile userProfile) {
        if (userProfile != null && userProfile.getUsername() != null && !userProfile.getUsername().startsWith("#")) { // usernames starting with "#" are not cached

            synchronized (_cachedFullDetailsUserProfilesCachingTimestamp) {
                // The guard checks the username but both maps are keyed by slug; a repeated put
                // for the same slug replaces the profile and restarts its two-minute window.
                _cachedFullDetailsUserProfilesCachingTimestamp.put(userProfile.getSlug(), AppConfigService.getInstance().getSyncedTimeMillis(true));
            }
            synchronized (_cachedFullDetailsUserProfiles) {
                _cachedFullDetailsUserProfiles.put(userProfile.getSlug(), userProfile);
            }
        }
    }

    /**
     * Unlike the read path, no lower-case retry is made, so the slug must match the stored key
     * exactly.
     */
    public void remove(String slug) {
        synchronized (_cachedFullDetailsUserProfilesCachingTimestamp) {
            _cachedFullDetailsUserProfilesCachingTimestamp.remove(slug);
        }
        synchronized (_cachedFullDetailsUserProfiles) {
            _cachedFullDetailsUserProfiles.remove(slug);
        }
    }

    /**
     * Replaces a profile only when its slug is already cached and keeps the old store time, so the
     * new object expires when the old one would have. The profile and its username must be
     * non-null or this throws. A username starting with "#" is swapped for the cached one before
     * storing.
     */
    public void updateEntry(UserProfile profile) {
        synchronized (_cachedFullDetailsUserProfiles) {
            UserProfile entry = _cachedFullDetailsUserProfiles.get(profile.getSlug());
            if (entry != null) {
                if (profile.getUsername().startsWith("#")) profile.setUsername(entry.getUsername());

                _cachedFullDetailsUserProfiles.put(profile.getSlug(), profile);
            }
        }
    }
}
