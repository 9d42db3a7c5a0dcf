package com.example.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import backend.BackendServer;
import com.example.myapp.DataServices.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test starts the backend replacement on a free localhost port and writes its address and
 * key into the app's settings store before the app's activity starts, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The app's singletons: each test starts with none, as a new process would. */
    private static final String[] SINGLETONS = {
        "com.example.myapp.DataServices.DataService",
        "com.example.myapp.DataServices.AppConfigService",
        "com.example.myapp.DataServices.DataCachingManager",
        "com.example.myapp.DataServices.SharedPreferencesManager",
        "com.example.myapp.NavigationManager",
        "com.example.myapp.MainActivity",
    };

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.out; // -Dlogcat=true prints the app's log
        }
        for (String name : SINGLETONS) {
            clearSingleton(Class.forName(name));
        }
        // the device's id, which Android gives every device and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f1c9a8b2d4e6f70");
        backend = new BackendServer();
        backend.start();
        SharedPreferencesManager.catlopDataPrefs().edit()
                .putString("service_url_android", backend.serviceUrl())
                .putString("service_url", backend.serviceUrl())
                .putString("service_key", backend.publicKeyPem())
                .commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the app as the launcher does and returns the activity in front. */
    protected Activity launch() throws Exception {
        return AppHost.launch();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (requests
     * run on background threads and post their results to it).
     */
    protected static boolean waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static void clearSingleton(Class<?> cls) throws IllegalAccessException {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
