/*
 * Wraps Facebook SDK login and Graph API profile requests and reports each outcome to the rest of
 * the app as local broadcasts, not return values. loginWithReadPermissions either starts an SDK
 * login with a one-shot callback on the shared callbackManager, or, when an access token already
 * exists, goes straight to broadcastLoginFinished. That method may first fetch the email through
 * fetchEmail. fetchProfile is a separate call that fills the profile fields from the Graph
 * response and sends them as extras. getInstance keeps one instance and swaps its activity as
 * activities come and go.
 */
package app.google.login;

import app.util.AppUtils;
import app.util.Logger;

import app.notifications.NotificationManager2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.StateAnimator;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.ImageCropHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.dorredex.lib.DeviceInfo;

public class FacebookLoginManager {
    
    /**
     * Shared instance. getInstance replaces it when the activity it holds is finishing.
     */
    private static FacebookLoginManager instance;
    /**
     * Static, so every instance shares the one most recently created. Login callbacks are
     * registered on it, and each outcome removes the registration again.
     */
    private static CallbackManager callbackManager;

    private String accessUserId;
    private String facebookId;
    private String gender;
    private String birthday;
    private String locationId;
    private String countryCode;
    private String country;
    private String city;
    private String zipCode;
    /**
     * Double.MAX_VALUE marks a coordinate that the latest profile response did not supply. It is
     * broadcast unchanged when the location lacks one.
     */
    private double latitude = Double.MAX_VALUE;
    private double longitude = Double.MAX_VALUE;
    private String name;
    private String email;
    private String profileImageUrl;
    private int profileImageWidth;
    private int profileImageHeight;
    private boolean profileImageSilhouette;

    private final String logTag = "FacebookManager: ";
    /**
     * Context for the profile broadcast. The login and email broadcasts use
     * MainActivity.getInstance() instead.
     */
    private Activity activity;

    /**
     * The existing instance is reused unless its activity is finishing; a reused instance takes
     * the passed activity unless that is null. A new instance also replaces the shared static
     * callbackManager.
     */
    public static FacebookLoginManager getInstance(Activity activity) {
        // Example: the first call with activity A creates an instance for A. A later call with B
        // while A is alive keeps the instance and points it at B. If the held activity is
        // finishing, a new instance is built for B, which also creates a new shared
        // callbackManager.
        boolean instantiate = false;

        if (instance == null) {
            instantiate = true;
        } else if (instance.activity.isFinishing()) {
            instantiate = true;
        }

        if (instantiate) {
            instance = new FacebookLoginManager(activity);
        } else if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Calling this constructor directly also replaces the static callbackManager that the instance
     * from getInstance uses.
     */
    public FacebookLoginManager(Activity act) {
        activity = act;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The splash screen is shown first with an empty message. With fetchEmail, the finished
     * broadcast goes 150 ms after the email reply. Without it, it goes after 200 ms. The "email"
     * extra is added only when the address is non-empty and passes isValidEmailStrict, so
     * receivers must treat it as optional.
     */
    private void broadcastLoginFinished(boolean fetchEmail) {
        NavigationManager.getInstance().showSplashScreenWithMessage("");
        if (fetchEmail) {
            fetchEmail(AccessToken.getCurrentAccessToken(), new Response.Listener<String>() {
                @Override
                public void onResponse(String email) {
                    // Posting to the main looper sends the broadcast from the main thread,
                    // whatever thread delivered the Graph reply.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent loginFinished = new Intent("NOTIF_FacebookManager_Login_Finished");
                            if (email != null && !email.isEmpty() && StateAnimator.isValidEmailStrict(email)) {
                                loginFinished.putExtra("email", email);
                            }
                            LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(loginFinished);
                        }
                    }, 150);
                }
            });

            // The return keeps the no-email broadcast below from also running. Each path sends the
            // finished broadcast once.
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent loginFinished = new Intent("NOTIF_FacebookManager_Login_Finished");
                LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(loginFinished);
            }
        }, 200);
    }

    /**
     * Throwable is caught so that a failure while unregistering is only reported and doesn't break
     * the callback that called this.
     */
    private void unregisterCallback() {
        try {
            if (callbackManager != null) {
                LoginManager.getInstance().unregisterCallback(callbackManager);
            }
        } catch (Throwable exc) {
            CrashReporter.report(exc);
        }
    }

    /**
     * Asks only for the email field. The listener is called once, either with the address or with
     * null when the response is missing, reports an error, has no body, or lacks the field. The
     * email field is overwritten only when the value is actually read.
     */
    public void fetchEmail(AccessToken accessToken, final Response.Listener<String> emailReceived) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (me, response) -> {
            if (response != null && response.getError() == null && me != null) {
                try {
                    email = me.getString("email");
                    emailReceived.onResponse(email);
                    return;
                } catch (Exception e) {
                    emailReceived.onResponse(null);
                    return;
                }
            }

            emailReceived.onResponse(null);
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void fetchProfile(AccessToken accessToken) {
        // Requested picture edge in pixels. It stays 1080 unless every condition below holds.
        String widthAndHeight = "1080";

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Larger profile picture only on a suitable network and a wide screen
        if (DeviceInfo.isWifiConnected(activeNetwork) && !ImageCropHelper.isExcludedDevice && MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels >= 1080 && !MyApplication.getInstance().hasLowMemory() && (null == AppUtils.findScammyCountry(null))) {
            widthAndHeight = "2160";
        }

        Bundle parameters = new Bundle();
        // The nested location{location{...}} reads the coordinates and address from the location
        // object inside the user's location entry. The picture size asks for a square of the
        // chosen edge.
        parameters.putString("fields", "id, gender, birthday, age_range, location{location{latitude, longitude, city, zip, country, country_code}}, name, email, picture.width(" + widthAndHeight + ").height(" + widthAndHeight + ")");

        GraphRequest request = GraphRequest.newMeRequest(accessToken, (me, response) -> {
            Intent graphCallFinishedIntent = new Intent("NOTIF_FacebookManager_Graph_Api_Call_Finished");

            // Only a response that carries an error counts as failure. A null response, or a null
            // profile object with no error, goes to the success branch. There each read throws, is
            // caught, and leaves its default value.
            if (response != null && response.getError() != null) {
                graphCallFinishedIntent.putExtra("success", false);
                graphCallFinishedIntent.putExtra("error", response.getError().getErrorMessage());
            } else {
                graphCallFinishedIntent.putExtra("success", true);

                // Each field is read in its own try, so a missing field does not stop the others.
                // A missing field is sent as its initial null, 0, false or Double.MAX_VALUE.
                accessUserId = facebookId = gender = birthday = locationId = countryCode = country = city = zipCode = name = email = profileImageUrl = null;
                latitude = longitude = Double.MAX_VALUE;
                profileImageWidth = profileImageHeight = 0;
                profileImageSilhouette = false;
                try {
                    accessUserId = AccessToken.getCurrentAccessToken().getUserId();
                } catch (Exception exc) {
                }

                try {
                    facebookId = me.getString("id");
                } catch (Exception exc) {
                }

                try {
                    gender = me.getString("gender");
                } catch (Exception exc) {
                }
                try {
                    birthday = me.getString("birthday");
                } catch (Exception exc) {
                }

                try {
                    // The location id comes from the outer location entry. The remaining location
                    // values come from its nested location object.
                    locationId = me.getJSONObject("location").getString("id");
                } catch (Exception exc) {
                }
                try {
                    countryCode = me.getJSONObject("location").getJSONObject("location").getString("country_code");
                } catch (Exception exc) {
                }
                try {
                    country = me.getJSONObject("location").getJSONObject("location").getString("country");
                } catch (Exception exc) {
                }
                try {
                    city = me.getJSONObject("location").getJSONObject("location").getString("city");
                } catch (Exception exc) {
                }
                try {
                    zipCode = me.getJSONObject("location").getJSONObject("location").getString("zip");
                } catch (Exception exc) {
                }
                try {
                    // If latitude or longitude is missing or not numeric, it keeps
                    // Double.MAX_VALUE, which is the value broadcast.
                    latitude = me.getJSONObject("location").getJSONObject("location").getDouble("latitude");
                } catch (Exception exc) {
                }
                try {
                    longitude = me.getJSONObject("location").getJSONObject("location").getDouble("longitude");
                } catch (Exception exc) {
                }

                try {
                    name = me.getString("name");
                } catch (Exception exc) {
                }
                try {
                    email = me.getString("email");
                } catch (Exception exc) {
                }

                try {
                    // The picture's data object holds url, width, height and is_silhouette. A
                    // silhouette is sent as FACEBOOK_PROFILE_IMAGE_IS_DEFAULT_IMAGE.
                    profileImageUrl = me.getJSONObject("picture").getJSONObject("data").getString("url");
                } catch (Exception exc) {
                }

                try {
                    profileImageWidth = me.getJSONObject("picture").getJSONObject("data").getInt("width");
                } catch (Exception exc) {
                }
                try {
                    profileImageHeight = me.getJSONObject("picture").getJSONObject("data").getInt("height");
                } catch (Exception exc) {
                }
                try {
                    profileImageSilhouette = me.getJSONObject("picture").getJSONObject("data").getBoolean("is_silhouette");
                } catch (Exception exc) {
                }

                // The String extras may be null. The numeric and boolean extras always carry a
                // value, their defaults included.
                graphCallFinishedIntent.putExtra("FACEBOOK_ID", facebookId);

                graphCallFinishedIntent.putExtra("FACEBOOK_GENDER", gender);
                graphCallFinishedIntent.putExtra("FACEBOOK_DATE_OF_BIRTH", birthday);

                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_ID", locationId);
                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_COUNTRY_CODE", countryCode);
                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_COUNTRY", country);
                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_CITY", city);
                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_ZIP_CODE", zipCode);
                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_LATITUDE", latitude);
                graphCallFinishedIntent.putExtra("FACEBOOK_LOCATION_LONGITUDE", longitude);

                graphCallFinishedIntent.putExtra("FACEBOOK_USERNAME", name);
                graphCallFinishedIntent.putExtra("FACEBOOK_EMAIL", email);
                graphCallFinishedIntent.putExtra("FACEBOOK_PROFILE_IMAGE_URL", profileImageUrl);

                graphCallFinishedIntent.putExtra("FACEBOOK_PROFILE_IMAGE_WIDTH", profileImageWidth);
                graphCallFinishedIntent.putExtra("FACEBOOK_PROFILE_IMAGE_HEIGHT", profileImageHeight);
                graphCallFinishedIntent.putExtra("FACEBOOK_PROFILE_IMAGE_IS_DEFAULT_IMAGE", profileImageSilhouette);
            }

            // Sent on both outcomes with the held activity as context. Receivers read "success",
            // and on failure also "error" with the SDK's message.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(graphCallFinishedIntent);
        });

        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logOut() {
        try {
            // Logs out only when the SDK is initialized and a session token exists. Otherwise the
            // call does nothing, and any exception is reported rather than thrown.
            boolean shouldLogout = FacebookSdk.isInitialized() && (AccessToken.getCurrentAccessToken() != null);

            if (shouldLogout) {
                LoginManager.getInstance().logOut();
            }
        } catch (Throwable exc) {
            CrashReporter.report(exc);
        }
    }

    public void loginWithReadPermissions(Fragment fragment, final boolean fetchEmail) {

        Logger.debug(logTag, "facebookDebug:    loginWithReadPermissions()");

        // A mutable list is needed because user_birthday is appended afterwards. Arrays.asList
        // alone could not grow.
        ArrayList<String> readPermissions = new ArrayList<>(Arrays.asList("user_gender", "user_location", "public_profile", "email"));

        readPermissions.add("user_birthday");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // The cancel and error broadcasts are posted 200 ms later on the main looper.
        // hideSplashScreen(false) is called right away in both cases.
        Runnable cancelledRunnable = new Runnable() {
            @Override
            public void run() {
                Intent loginCancelledIntent = new Intent("NOTIF_FacebookManager_Login_Cancelled");
                LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(loginCancelledIntent);
            }
        };

        Runnable errorRunnable = new Runnable() {
            @Override
            public void run() {
                Intent loginErrorIntent = new Intent("NOTIF_FacebookManager_Login_Error");
                LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(loginErrorIntent);
            }
        };

        // A real SDK login starts only when there is no current token. NATIVE_WITH_FALLBACK tries
        // the installed Facebook app first and falls back to a web dialog.
        if (accessToken == null) {
            Logger.debug(logTag, "facebookDebug:    loginWithReadPermissions() - accessToken == null");
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.debug(logTag, "facebookDebug:    loginWithReadPermissions() - FacebookCallback onSuccess");
                    Logger.debug(logTag, "LoginManager FacebookCallback onSuccess");
                    // The finished broadcast is started before unregistering. Every outcome
                    // unregisters, so a later login registers the only active callback.
                    broadcastLoginFinished(fetchEmail);
                    unregisterCallback();
                }

                @Override
                public void onCancel() {
                    Logger.debug(logTag, "facebookDebug:    loginWithReadPermissions() - FacebookCallback onCancel");
                    Logger.debug(logTag, "loginWithReadPermissions::On cancel");
                    new Handler(Looper.getMainLooper()).postDelayed(cancelledRunnable, 200);
                    NavigationManager.getInstance().hideSplashScreen(false);
                    unregisterCallback();
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.debug(logTag, "facebookDebug:    loginWithReadPermissions() - FacebookCallback onError - error = " + error.toString());
                    Logger.debug(logTag, error.toString());
                    new Handler(Looper.getMainLooper()).postDelayed(errorRunnable, 200);
                    NavigationManager.getInstance().hideSplashScreen(false);
                    // Only the error outcome also shows the default error notification. Cancel
                    // just hides the splash screen and sends its broadcast.
                    HashMap notificationParams = NotificationManager2.getInstance().getStore().buildDefaultErrorNotification();
                    NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, notificationParams);
                    unregisterCallback();
                }
            });
            // The SDK delivers the result through callbackManager, so the callbacks above fire
            // only if the host forwards activity results to it.
            LoginManager.getInstance().logInWithReadPermissions(fragment, callbackManager, readPermissions);
            return;
        }
        Logger.debug(logTag, "facebookDebug:    loginWithReadPermissions()");
        // With an existing token, no permissions are re-requested. The flow goes straight to the
        // finished broadcast, including the optional email fetch.
        broadcastLoginFinished(fetchEmail);
    }
}
