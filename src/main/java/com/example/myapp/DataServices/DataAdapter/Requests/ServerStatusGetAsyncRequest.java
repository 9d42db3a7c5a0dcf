/*
 * Checks a server status endpoint and drives the app's reaction to the option number it returns:
 * an in-app notification whose button reconnects (0), a one-time error notification (1), or a
 * blocking splash screen for an outage (2, or 3 while the static flag allows it). executeRequest
 * fetches and parses the status with a client built from a 4500 ms circuit-breaker setting and
 * decides the flags. It then loads the texts through translation keys, waiting for a Lokalise
 * update when a key does not resolve, and setEmergencyTexts shows them. The finally block always
 * reports the outcome to DataService, then either hands off to its server-down handling or
 * schedules a socket reconnect on the main thread.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.notifications.NotificationManager2;

import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ServerStatusResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.NavigationManager;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.ota.LokaliseOtaUpdateCallback;
import com.lokalise.sdk.ota.LokaliseOtaUpdateErrorType;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.dorredex.lib.ApiClient;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class ServerStatusGetAsyncRequest extends AsyncRequest {

    /**
     * This flag is shared across requests. It starts true, is cleared by options 0 and 1, and is
     * set again by option 2; option 3 counts as server down only while it is true. Example: a
     * response of 1 followed by a response of 3 leaves the server considered up.
     */
    private static boolean OPTION_3_CONSIDERED_AS_SERVER_DOWN = true;
    private static int LAST_TEST_OPTION = -1;
    private static final String TAG = "ServerStatusGetAsyncRequest";
    /**
     * Holds the texts already shown for option 1 for the life of the process, so each
     * title-plus-description pair appears only once; the list is created lazily.
     */
    private static ArrayList<String> displayedIANmessages;

    public ServerStatusGetAsyncRequest(final RequestCallback callback) {
        super(callback);
    }

    /**
     * Returns a list holding one Jackson converter set to accept every media type, so JSON parsing
     * is attempted whatever Content-Type the server sends.
     */
    public static List<HttpMessageConverter<?>> getAnyConverterForRestTemplate() {

        final List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();

        final AbstractHttpMessageConverter<Object> converter = new MappingJackson2HttpMessageConverter();
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.ALL));
        converters.add(converter);
        return converters;
    }

    /**
     * Shows the status texts in the way the option chooses. It may run on the request thread or
     * from a Lokalise callback, and options 2 and 3 move their UI work to the main looper
     * themselves.
     */
    private static void setEmergencyTexts(final int option, String mTitle, String mDescription, String fallbackTitle, String fallbackDescription) {

        // The fallbacks replace both texts only when both are null or empty. With a title but an
        // empty description nothing is replaced, and options 0 and 1 then show nothing.
        if ((mTitle == null || mTitle.isEmpty()) && (mDescription == null || mDescription.isEmpty())) {
            mTitle = fallbackTitle;
            mDescription = fallbackDescription;
        }

        if (option == 0) {
            // Show IAN as server state
            if (mDescription != null && !mDescription.isEmpty()) {

                // Runs when the notification's button is pressed and repeats the reconnect steps
                // of the finally block in executeRequest; it is skipped while DataService is
                // disabled.
                Runnable serverHealthyAgain = () -> {
                    Logger.info(TAG, "requestServerState serverHealthyAgain IAN OK button pressed");

                    if (!DataService.getInstance().isDisabled())
                    {
                        DataService.getInstance().connectSocket();

                        // Hide the splash screen if a user is loaded or ads are enabled
                        if (DataCachingManager.getInstance().getCurrentUser() != null || MainActivity.adsEnabled)
                            NavigationManager.getInstance().hideSplashScreenView(true, true);

                        AppConfigService.getInstance().showPageForIdentifier();
                    }
                };
                HashMap notificationMap = NotificationManager2.getInstance().getStore().buildTitledNotification(mTitle, mDescription, serverHealthyAgain);
                NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, notificationMap);
            }
        }
        else if (option == 1) {

            Logger.info(TAG, "requestServerState showGeneralErrorNotification");

            // Needs a UI-ready MainActivity and a non-empty description; otherwise the message is
            // dropped and is not recorded as shown.
            if (MainActivity.getInstance() != null && MainActivity.getInstance().isReadyForUi() && mDescription != null && !mDescription.isEmpty()) {
                String stStr = "";

                if (mTitle != null && !mTitle.isEmpty()) {
                    stStr += mTitle;
                }

                // Title and description are joined without a separator. So title "A" with
                // description "B", and an empty title with description "AB", share the key "AB",
                // and only the first of them is shown.
                final String flatDesc = stStr + mDescription;
                if (displayedIANmessages == null)
                    displayedIANmessages = new ArrayList<>();

                // Show each message only once
                if (!displayedIANmessages.contains(flatDesc) && !flatDesc.isEmpty()) {
                    displayedIANmessages.add(flatDesc);
                    NotificationManager2.getInstance().showErrorWithColor(mTitle, mDescription, 0);
                }
            }
        }
        else if ((option == 2) || (option == 3)){

            // Server is not available; show blocking
            if (MainActivity.getInstance() != null) {
                final String fTitle = mTitle;
                final String fDesc = mDescription;
                // Posted to the main looper, and readiness is checked again inside because the
                // activity may have changed by the time the task runs.
                new Handler(Looper.getMainLooper()).post(() ->
                {
                    if (MainActivity.getInstance() != null && MainActivity.getInstance().isReadyForUi())
                    {
                        Logger.info(TAG, "requestServerState set splash. title: " + fTitle + " description: " + fDesc);

                        NavigationManager.getInstance().setLoadingText(fDesc, true);
                        NavigationManager.getInstance().showSplashScreenView(fTitle, true, true);
                    }

                });
            }
        }
    }

    @Override
    protected ServerStatusResponse executeRequest() throws Exception {

        // These flags are declared outside the try so the finally block can read them. If the
        // fetch or parse throws, they stay false and testOption stays -1.
        boolean showGeneralErrorNotification = false;
        boolean showNotification = false;
        boolean serverDown = false;
        int testOption = -1;
        ServerStatusResponse serverStatusResponse;

        final int circuitBreakAfterMillis = 4500;

        try {
            String serverStatusUrl = AppConfigService.getInstance().buildServerStatusUrl();

            /* Create circuit breaker HTTP client */
            OkHttpClient client = ApiClient.createHttpClient(circuitBreakAfterMillis);

            /* Create circuit breaker request to the server status endpoint */
            Request request = new Request.Builder()
                    .url(serverStatusUrl)
                    .get()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            // The body is parsed whatever the HTTP status. If it cannot be read as a
            // ServerStatusResponse, the exception leaves this method after the finally block has
            // run.
            Response response = client.newCall(request).execute();
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so extra fields in the status payload do not break
            // parsing.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            serverStatusResponse = objectMapper.readValue(response.body().byteStream(), ServerStatusResponse.class);

            testOption = serverStatusResponse.getOption();

            Logger.info(TAG, "requestServerState status: " + response.code() + " option: " + serverStatusResponse.getOption() + " serverConsideredDown? " + DataService.getInstance().isDisabled() + " OPTION_3_CONSIDERED_AS_SERVER_DOWN? " + OPTION_3_CONSIDERED_AS_SERVER_DOWN + " serverStatusUrl: " + serverStatusUrl + " title: " + serverStatusResponse.getTitle() + " titleKey: " + serverStatusResponse.getTitleKey() + " description: " + serverStatusResponse.getDescription() + " descriptionKey: " + serverStatusResponse.getDescriptionKey());

            // Options 0 and below take the quiet path unless a reload is requested and DataService
            // is disabled. Example: option 0 with both of those true goes to the else branch and
            // shows the notification, while option 0 otherwise only clears the option-3 flag.
            // Options 1 to 3 always take the else branch.
            if (serverStatusResponse.getOption() <= 0 && (!DataService.getInstance().isReloadRequested() || !DataService.getInstance().isDisabled())) {
                if (serverStatusResponse.getOption() == 0)
                    OPTION_3_CONSIDERED_AS_SERVER_DOWN = false;
            } else {
                if (serverStatusResponse.getOption() == 0) {
                    // Show server state
                    OPTION_3_CONSIDERED_AS_SERVER_DOWN = false;
                    showNotification = true;
                } else if (serverStatusResponse.getOption() == 1) {
                    showGeneralErrorNotification = true;
                    OPTION_3_CONSIDERED_AS_SERVER_DOWN = false;
                } else if (serverStatusResponse.getOption() == 2) {
                    OPTION_3_CONSIDERED_AS_SERVER_DOWN = true;
                    serverDown = true;
                } else if (serverStatusResponse.getOption() == 3 && OPTION_3_CONSIDERED_AS_SERVER_DOWN) {
                    serverDown = true;
                }

                if (showGeneralErrorNotification || serverDown || showNotification) {
                    // Try to load from Lokalise
                    String mTitleFallback = serverStatusResponse.getTitle();
                    String mDescriptionFallback = serverStatusResponse.getDescription();

                    // Translated texts are tried first; the raw title and description serve as
                    // fallbacks.
                    String mTitle = AppUtils.translateKey(serverStatusResponse.getTitleKey());
                    String mDescription = AppUtils.translateKeyWithArgs(serverStatusResponse.getDescriptionKey(), true, serverStatusResponse.getFormattedParam());

                    boolean isLokaliseEnabled = false;
                    // If either key does not resolve, display waits for a Lokalise update, so the
                    // texts may appear only after this method and its finally block have finished.
                    if (mTitle == null || mDescription == null) {
                        // Update and load Lokalise
                        isLokaliseEnabled = true;
                    }

                    Logger.info(TAG, "requestServerState loaded title: " + mTitle + " loaded descriptionFromLokalise: " + mDescription + " updateLokalise? " + isLokaliseEnabled);

                    if (isLokaliseEnabled) {

                        Lokalise.addCallback(new LokaliseOtaUpdateCallback() {
                            @Override
                            public void onUpdateFailed(@NonNull LokaliseOtaUpdateErrorType lokaliseOtaUpdateErrorType) {

                                // Each handler removes its own listener first so it reacts to this
                                // one update only. The failure and no-update cases show the raw
                                // server texts.
                                Lokalise.removeCallback(this);
                                Logger.info(TAG, "onUpdateFailed: " + lokaliseOtaUpdateErrorType);
                                setEmergencyTexts(serverStatusResponse.getOption(), mTitleFallback, mDescriptionFallback, mTitleFallback, mDescriptionFallback);
                            }

                            @Override
                            public void onUpdateFailedNotEnoughSpace() {

                                Lokalise.removeCallback(this);
                                Logger.info(TAG, "onUpdateFailedNotEnoughSpace");

                                setEmergencyTexts(serverStatusResponse.getOption(), mTitleFallback, mDescriptionFallback, mTitleFallback, mDescriptionFallback);
                            }

                            @Override
                            public void onUpdateNotNeeded() {

                                Lokalise.removeCallback(this);
                                Logger.info(TAG, "onUpdated");

                                setEmergencyTexts(serverStatusResponse.getOption(), mTitleFallback, mDescriptionFallback, mTitleFallback, mDescriptionFallback);
                            }

                            @Override
                            public void onUpdated(long oldBundleId, long newBundleId) {

                                Lokalise.removeCallback(this);
                                Logger.info(TAG, "onUpdated. oldBundleId: " + oldBundleId + " newBundleId: " + newBundleId);

                                // After a successful update the keys are translated again with the
                                // new bundle, still falling back to the raw texts when both come
                                // back empty.
                                String mTitle = AppUtils.translateKey(serverStatusResponse.getTitleKey());
                                String mDescription = AppUtils.translateKeyWithArgs(serverStatusResponse.getDescriptionKey(), true, serverStatusResponse.getFormattedParam());

                                setEmergencyTexts(serverStatusResponse.getOption(), mTitle, mDescription, mTitleFallback, mDescriptionFallback);
                            }
                        });

                        // Try to download the latest bundle and load it
                        Lokalise.updateTranslations();

                        MyApplication.startTime = System.currentTimeMillis();
                    }
                    else
                    {
                        // Both keys resolved, so the texts are shown straight away on this thread.
                        setEmergencyTexts(serverStatusResponse.getOption(), mTitle, mDescription, mTitleFallback, mDescriptionFallback);
                    }
                }
            }

            Logger.info(TAG, "Finished executeRequest with result => " + serverStatusResponse.getTitle() + " " + serverStatusResponse.getDescription());
            return serverStatusResponse;
        } finally {
            // Runs whether the request succeeded or threw, so DataService always learns the
            // outcome. After an exception it is told the server is up and no error was shown.
            DataService.getInstance().onServerStatusReceived();
            DataService.getInstance().setGeneralErrorShown(showGeneralErrorNotification);
            DataService.getInstance().setServerDown(serverDown);

            if (serverDown) {
                DataService.getInstance().handleServerDown();
            } else if (MainActivity.getInstance() != null) {
                // testOption == 1 matches every option-1 response, while showNotification covers
                // the option-0 case.
                if (showNotification || testOption == 1) {
                    new Handler(Looper.getMainLooper()).post(() ->
                    {
                        NavigationManager.getInstance().setSplashTitle(null);
                        NavigationManager.getInstance().setSplashProgress(0, null, true);
                        NavigationManager.getInstance().onSplashFadeDone(false);
                    });
                }

                // Reconnect once the server is healthy; wait longer when a server state notification is shown
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                {
                    // Posted with a 5000 ms delay when the option-0 notification was shown, and
                    // with no delay otherwise, including after a failed fetch. It does nothing
                    // while DataService is disabled.
                    if (!DataService.getInstance().isDisabled())
                    {
                        DataService.getInstance().connectSocket();

                        if (DataCachingManager.getInstance().getCurrentUser() != null || MainActivity.adsEnabled)
                            NavigationManager.getInstance().hideSplashScreenView(true, true);

                        AppConfigService.getInstance().showPageForIdentifier();
                    }
                }, showNotification ? 5000L : 0L);
            }
        }
    }
}
