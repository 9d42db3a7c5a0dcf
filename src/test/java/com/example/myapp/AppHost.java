package com.example.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import facebook.GraphServer;
import thumbor.ThumborServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a start, as Android's launcher does it: the manifest's launcher intent starts
 * the trampoline activity, and the activity it forwards to is started in turn.
 */
final class AppHost {
    /** The controllers of the activities started; an activity can be attached to only one. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();
    /** The file of the JVM's trust store (javax.net.ssl.trustStore), written by trust(). */
    private static File trustStore;

    private AppHost() {
    }

    /** Starts the app from its launcher intent and returns the activity that ends up in front. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Facebook's Graph API is the stand-in: the SDK's domain points at it and its certificate is
     * trusted for HTTPS. https addresses open with Android's own HTTP stack, as on a device (the
     * JVM's refuses a GET in chunked streaming mode, which the SDK sets on every request); that
     * holds for the rest of the process.
     */
    static void useFacebookGraph(GraphServer graph) throws Exception {
        if (!new URL("https://localhost/").openConnection().getClass().getName().startsWith("com.android.okhttp")) {
            URLStreamHandler https = new com.android.okhttp.HttpsHandler();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? https : null);
        }
        trust(GraphServer.certificate());
        FacebookSdk.setFacebookDomain(graph.domain());
    }

    /**
     * The certificates the device trusts for HTTPS, as one with the stand-ins' own installed: the
     * image server's and those given, and nothing else. Picasso's OkHttp takes the JVM's trust store,
     * the platform's HTTP stack the default socket factory.
     */
    static void trust(Certificate... others) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("thumbor", ThumborServer.certificate());
        for (int i = 0; i < others.length; i++) {
            trusted.setCertificateEntry("other" + i, others[i]);
        }
        if (trustStore == null) {
            trustStore = File.createTempFile("trusted", ".p12");
            trustStore.deleteOnExit();
        }
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** The activities started and not yet destroyed. */
    static java.util.List<Activity> started() {
        java.util.List<Activity> alive = new java.util.ArrayList<>();
        for (Activity activity : CONTROLLERS.keySet()) {
            if (!activity.isDestroyed()) {
                alive.add(activity);
            }
        }
        return alive;
    }

    /** The controller that started the activity, to move it through its lifecycle as the host does. */
    static ActivityController<? extends Activity> controllerOf(Activity activity) {
        return CONTROLLERS.get(activity);
    }
}
