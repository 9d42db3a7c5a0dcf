/*
 * Sends one hot-or-not rating for a profile slug and returns the updated profile when the server
 * answers 200 with a body. When the call yields a status of zero or below, the same rating is
 * resent once after 31 seconds on a new single-thread scheduler. In that case executeRequest
 * returns null at once, and the caller never sees the retry's result. handleCatlopResponse holds
 * the status handling used by both the direct path and the retry.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class HotOrNotPostAsyncRequest  extends AsyncRequest<UserProfile> {

    private static final String TAG = "HotOrNotPostAsyncRequest";
    private final String _ratedUserSlug;
    private final boolean hot;

    public HotOrNotPostAsyncRequest(String ratedUserSlug, boolean hot, RequestCallback delegate) {
        super(delegate);
        _ratedUserSlug = ratedUserSlug;
        this.hot = hot;
    }

    /**
     * Returns the profile for a 200 with a body. Otherwise it reports to CrashReporter and throws
     * by status, with 404 meaning the rated slug does not exist or is deactivated.
     */
    private UserProfile handleCatlopResponse(ApiClient.Response<UserProfile> output) throws Exception {


            if (output.statusCode == 200 && output.body != null) {
                UserProfile item = output.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + item.getUsername());
                return item;
            } else {
                CrashReporter.reportRequestError(output);
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(output.body));
                }else if (output.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.NOT_FOUND.value()) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "profile (slug) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("HotOrNotPostAsyncRequest response is " + output.statusCode);
            }
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            ApiClient.Response<UserProfile> catlopResponse = AppConfigService.getInstance().matchHotOrNot(hot, _ratedUserSlug, UserProfile.class);

            // A status of 0 or below marks a call with no HTTP answer. Any real status, including
            // error codes, goes straight to handleCatlopResponse.
            if (catlopResponse.statusCode <= 0) {
                // no response status: retry once later in the background
                ScheduledExecutorService scheduler =  Executors.newSingleThreadScheduledExecutor();
                // The retry is a Callable whose result and any exception stay inside the returned
                // Future, which is not kept.
                scheduler.schedule(() -> {
                    return handleCatlopResponse(AppConfigService.getInstance().matchHotOrNot(hot, _ratedUserSlug, UserProfile.class));
                }, 31, TimeUnit.SECONDS);
                // By default a ScheduledThreadPoolExecutor still runs already-delayed tasks after
                // shutdown, so the retry fires and the thread can then end.
                scheduler.shutdown();



                // The caller receives null, with no exception, whenever the retry path is taken.
                return null;

            }else{
               return handleCatlopResponse(catlopResponse);
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
