/*
 * Fetches one page of the user profile list from AppConfigService.getBookmarkMe and hands it back
 * as a UserProfileListResponse through the AsyncRequest base. The constructor fixes the paging and
 * read-marking arguments, and executeRequest passes them on unchanged. Any failed call is reported
 * to CrashReporter, turned into an exception, logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetBookmarkMeListAsyncRequest extends AsyncRequest<UserProfileListResponse> {

    private static final String TAG = "GetBookmarkMeListAsyncRequest";

    /**
     * Final and set only in the constructor, so one instance always asks for the same page;
     * fetching another page needs a new request object.
     */
    private final int limit;
    private final int offset;
    private final boolean markAsread;

    public GetBookmarkMeListAsyncRequest(final RequestCallback<UserProfileListResponse> requestCallback, int limit, int offset, boolean markAsread) {
        super(requestCallback);
        this.limit = limit;
        this.offset = offset;
        this.markAsread = markAsread;
    }

    @Override
    protected UserProfileListResponse executeRequest() throws Exception {
        try {
            ApiClient.Response result = AppConfigService.getInstance().getBookmarkMe(this.limit, this.offset, this.markAsread, UserProfileListResponse.class);
            // A 200 with a null body also takes this branch, and since 200 has no case it ends in
            // the default, with the message "GetBookmarkMeListAsyncRequest response is 200".
            if((result.statusCode != 200) || (result.body == null)) {
                CrashReporter.reportRequestError(result);
                switch (result.statusCode) {
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 400:
                        // String.valueOf turns a null body into the text "null" instead of
                        // throwing.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetBookmarkMeListAsyncRequest response is " + result.statusCode);
                }
            } else {
                UserProfileListResponse response = (UserProfileListResponse)result.body;
                Logger.info(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            }
        } catch (Exception ex){
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }

}
