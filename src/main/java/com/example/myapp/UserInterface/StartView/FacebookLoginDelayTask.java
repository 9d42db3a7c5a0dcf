/*
 * Deferred Facebook login step that the start fragment's click handler posts on the main looper
 * when the activity is younger than 7000 ms. When it runs, it either opens the Facebook login for
 * the fragment it holds or records a failed attempt.
 */
package com.example.myapp.UserInterface.StartView;

import app.util.AppUtils;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.facebook.FacebookSdk;

class FacebookLoginDelayTask implements Runnable {
    final InitialAppStartFragment fragment;

    FacebookLoginDelayTask(InitialAppStartFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if(FacebookSdk.isInitialized()) {
            // If the SDK is initialized but the activity is not ready yet, the task ends without
            // showing anything and without logging a failure.
            if (MainActivity.getInstance().isReady()) {
                AppUtils.showFacebookLogin(fragment, true);
            }
        } else {
            // The SDK was still not initialized when the delay ran out, so the loading symbol is
            // removed and the failure is counted.
            NavigationManager.getInstance().hideLoadingSymbol();
            AnalyticsService.getInstance().logFacebookLoginFailed();
        }
    }
}
