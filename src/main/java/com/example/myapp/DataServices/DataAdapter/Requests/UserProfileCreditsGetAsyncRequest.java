/*
 * Only status 200 with a non-null body yields a result. Any other response is reported to
 * CrashReporter and thrown as an HttpClientErrorException for 400, 401 or 500, or as a plain
 * Exception for any other code.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.BalanceReportResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Calls getCredit with a limit and an offset and returns the BalanceReportResponse from
 * the body.
 */
public class UserProfileCreditsGetAsyncRequest extends AsyncRequest<BalanceReportResponse> {

    private static final String TAG = "UserProfileCreditsGetAsyncRequest";

    //region Members
    private final int limit;
    private final int offset;
    //endregion

    public UserProfileCreditsGetAsyncRequest(int limit, int offset, RequestCallback<BalanceReportResponse> requestCallback) {
        super(requestCallback);
        this.limit = limit;
        // Neither value is range-checked; zero or negative values reach getCredit unchanged.
        this.offset = offset;
    }

    @Override
    protected BalanceReportResponse executeRequest() throws Exception {

        try {
            // The limit and offset are both ints, so passing them in the wrong order would still
            // compile and ask for a different slice.
            ApiClient.Response<BalanceReportResponse> result = AppConfigService.getInstance().getCredit(limit, offset, BalanceReportResponse.class);

            if (result.statusCode == 200) {
                if (result.body != null) {
                    BalanceReportResponse reportResponse = result.body;
                    // On success the whole response's toString is logged.
                    Logger.d(TAG, "Finished executeRequest with result => " + reportResponse.toString());
                    return reportResponse;
                }
            }

            CrashReporter.reportRequestError(result);

            switch(result.statusCode) {
                case 400:
                    // A null body gives the text "null" in the message.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(result.body));
                case 401:
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                case 500:
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                default:
                    throw new Exception("UserProfileCreditsGetAsyncRequest response is " + result.statusCode);
            }
        } catch (Exception ex) {
            // Logs and rethrows each exception from the try, including those thrown by the switch.
            Logger.e(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
