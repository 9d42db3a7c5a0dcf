// Stand-in for the Lokalise Android SDK's entry point (com.lokalise.sdk.Lokalise), which no package
// registry serves. There is no over-the-air translation service here: the app's bundled string
// resources are the only translations, so an update request always reports that none is needed
// (or that the SDK was never initialised). Callbacks run on the main thread.
package com.lokalise.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lokalise.sdk.ota.LokaliseOtaUpdateCallback;
import com.lokalise.sdk.ota.LokaliseOtaUpdateErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Lokalise {

    private static final List<LokaliseOtaUpdateCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile Context appContext;
    private static volatile String projectId;
    private static volatile LokaliseFallbackStrategy fallbackStrategy =
            LokaliseFallbackStrategy.WITH_BUNDLE_DEFAULT_LANGUAGE;
    private static volatile boolean preRelease;

    private Lokalise() {
    }

    public static void init(Context context, String sdkToken, String projectId,
                            LokaliseFallbackStrategy fallbackStrategy) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Lokalise.projectId = projectId;
        if (fallbackStrategy != null) {
            Lokalise.fallbackStrategy = fallbackStrategy;
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void setPreRelease(boolean preRelease) {
        Lokalise.preRelease = preRelease;
    }

    public static LokaliseFallbackStrategy getFallbackStrategy() {
        return fallbackStrategy;
    }

    public static void addCallback(LokaliseOtaUpdateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(LokaliseOtaUpdateCallback callback) {
        callbacks.remove(callback);
    }

    /** Asks for newer translations; every registered callback hears the outcome. */
    public static void updateTranslations() {
        mainHandler.post(() -> {
            // a copy, since callbacks remove themselves while being told
            for (LokaliseOtaUpdateCallback callback : new ArrayList<>(callbacks)) {
                if (appContext == null) {
                    callback.onUpdateFailed(LokaliseOtaUpdateErrorType.NOT_INITIALIZED);
                } else {
                    callback.onUpdateNotNeeded();
                }
            }
        });
    }
}
