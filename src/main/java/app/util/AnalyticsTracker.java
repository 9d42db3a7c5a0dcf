package app.util;

import android.provider.Settings;

import com.example.myapp.MyApplication;

/**
 * Tells whether the app runs on an automated test device (Firebase Test Lab sets the system
 * setting "firebase.test.lab" to "true"); pages then slow their animations down for the robot.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public boolean isEnabled() {
        return "true".equals(Settings.System.getString(MyApplication.getInstance().getContentResolver(), "firebase.test.lab"));
    }
}
