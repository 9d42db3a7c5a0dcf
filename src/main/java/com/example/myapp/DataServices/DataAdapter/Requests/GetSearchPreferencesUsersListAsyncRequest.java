package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.DataServices.RequestDataContainer.SearchPreferencesRequestContainer;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Searches users by the stored search preferences. It sends gender, looking-for, paging, age
 * range, position, radius and the photo filter.
 */
public class GetSearchPreferencesUsersListAsyncRequest extends AsyncRequest {

    private static final String TAG = "GetSearchPreferencesUsersListAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final SearchPreferencesRequestContainer _requestContainer;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetSearchPreferencesUsersListAsyncRequest(SearchPreferencesRequestContainer requestContainer, RequestCallback callback) {
        super(callback);

        // The container is read only when executeRequest runs, not here. It and its search config
        // must be non-null by then.
        _requestContainer = requestContainer;
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests a user's profile data from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected UserProfileListResponse executeRequest() throws Exception {
        try {
            // Arguments must follow getSearchPreferences's parameter order (latitude, longitude, limit,
            // offset, gender, intention, age from, age to, online today, last time). Limit and
            // offset come from the container itself, and the other filters from its search
            // config, which holds no online-today or last-time filter: -1 leaves both out.
            ApiClient.Response response = AppConfigService.getInstance().getSearchPreferences(_requestContainer.getSearchConfig().getLatitude(),
                    _requestContainer.getSearchConfig().getLongitude(), _requestContainer.getLimit(), _requestContainer.getOffset(),
                    _requestContainer.getSearchConfig().getSearchGender(), _requestContainer.getSearchConfig().getLeaIntention(),
                    _requestContainer.getSearchConfig().getAgeFrom(), _requestContainer.getSearchConfig().getAgeTo(), -1, -1, UserProfileListResponse.class);

            // Only a 200 with a parsed body succeeds. An empty 200 ends in the plain Exception at
            // the end.
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {
                UserProfileListResponse model = (UserProfileListResponse) response.body;
                Logger.info(TAG, "Finished executeRequest with result => " + model.toString());
                return model;
            }

            // Reported before mapping, so every failed status is reported whichever exception
            // follows.
            CrashReporter.reportRequestError(response);

            // 400 carries the body text, 401 points at the api key and 500 has empty text, each as
            // HttpClientErrorException. Other codes become a plain Exception.
            if (response.statusCode == HttpStatus.BAD_REQUEST.value())
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, response.body != null ? response.body.toString() : "");

            else if (response.statusCode == HttpStatus.UNAUTHORIZED.value())
                throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED,
                        "profile (api-key) does not exist or is deactivated");

            else if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

            else
                throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Logged and rethrown unchanged, so the caller sees the original exception type.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
