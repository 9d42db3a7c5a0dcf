// Stand-in for the legacy Places SDK entry point (com.google.android.libraries.places.api.Places);
// the served Places 6.x lacks the Autocomplete API the app calls. Holds the API key and hands out
// a client; the search itself is done by the stand-in AutocompleteActivity, not by Google's server.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Locale;

public final class Places {

    private static volatile Context appContext;
    private static volatile String apiKey;
    private static volatile Locale locale;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialize(context, apiKey, null);
    }

    /** An empty key leaves Places uninitialised, as the SDK refuses one. */
    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        if (context == null || apiKey == null || apiKey.isEmpty()) {
            return;
        }
        Places.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Places.apiKey = apiKey;
        Places.locale = locale;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized void deinitialize() {
        appContext = null;
        apiKey = null;
        locale = null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
        };
    }

    static Locale getLocale() {
        return locale;
    }
}
