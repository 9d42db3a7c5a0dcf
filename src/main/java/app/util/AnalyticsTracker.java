package app.util;

import android.provider.Settings;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.MyApplication;

/**
 * Tells whether the app runs on an automated test device (Firebase Test Lab sets the system
 * setting "firebase.test.lab" to "true"); pages then slow their animations down for the robot.
 * It also hands the events of women's registrations, logins and uploads to AnalyticsService.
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

    /** A woman's registration got its country. */
    public void trackCountry(String countryCode) {
        AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
    }

    /** A woman uploaded a profile picture. */
    public void trackFemaleUpload() {
        AnalyticsService.getInstance().trackEventById("EVENT_ID_PROFILE_PIC_UPLOADED");
    }

    /** A woman's profile became the current user. */
    public void trackEvent() {
        AnalyticsService.getInstance().trackEventById("EVENT_ID_REG_GENDER_FEMALE");
    }
}
