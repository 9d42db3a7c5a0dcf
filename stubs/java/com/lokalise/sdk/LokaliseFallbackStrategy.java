// Stand-in for the Lokalise Android SDK (com.lokalise.sdk), which no package registry serves:
// where a translation missing over the air is looked up.
package com.lokalise.sdk;

public enum LokaliseFallbackStrategy {
    /** Use the app's bundled string resources in the default language. */
    WITH_BUNDLE_DEFAULT_LANGUAGE,
    /** Use the app's bundled string resources for the current locale. */
    WITH_BUNDLE
}
