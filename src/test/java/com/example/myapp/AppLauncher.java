package com.example.myapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import facebook.GraphServer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The start command, not a test (its name matches none of surefire's patterns):
 *   mvn -B test -Dtest=AppLauncher
 * installs the keystore stand-in, starts the backend and image server replacements, writes the
 * backend's address into the app's settings (AppTestBase's part), starts the app from the manifest's launcher intent as
 * Android's launcher does, lets it run its start chain, prints the view tree and writes
 * target/screenshot.png. -Dsettle=SECONDS sets how long it runs.
 * -Dfacebook.graph=FILE names Facebook users ({"access token": {their Graph data}, ...}): the
 * config then names a Facebook app, and the SDK's Graph requests reach the Graph stand-in.
 */
public class AppLauncher extends AppTestBase {
    @Test
    public void start() throws Exception {
        String facebookUsers = System.getProperty("facebook.graph");
        if (facebookUsers != null) {
            GraphServer graph = new GraphServer();
            graph.start();
            graph.users(new String(Files.readAllBytes(Paths.get(facebookUsers)), "UTF-8"));
            backend.state().facebookAppId = "1000000000000001";
            backend.state().facebookClientToken = "client-token-of-the-app";
            AppHost.useFacebookGraph(graph);
        }
        Activity activity = super.launch();
        long settle = Long.getLong("settle", 10);
        View root = activity.getWindow().getDecorView();
        // the window is laid out on the display's first frame, which comes as the clock goes
        waitFor(() -> root.getWidth() > 0 && root.getHeight() > 0, 10);
        // Robolectric has no display that draws frames: drawing the window on each step stands in
        // for it, so that animations driven by drawing (MotionLayout, view animations) run.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            draw(root, frame);
            return false;
        }, settle);
        System.out.println("front activity: " + activity.getClass().getName());
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        draw(root, bitmap);
        String png = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }
}
