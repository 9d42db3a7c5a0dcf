/*
 * Looks up location details for one IP address and makes sure the result carries a usable
 * two-letter country code. executeRequest first asks AppConfigService for the IP's info. If that
 * reply has no valid code, it takes a code from the network, then the cached current user, then
 * the registration's validated area, and asks for that country's info instead. Failed replies go
 * to CrashReporter and become exceptions chosen by status code, and the catch logs every exception
 * before rethrowing it.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.IpInfoResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class GetIpInfoAsyncRequest extends AsyncRequest {

    private static final String TAG = "GetIpInfoAsyncRequest";

    // ================================================================================================================
    // members: data fields
    // ================================================================================================================

    private final String ip;

    // ================================================================================================================
    // constructor
    // ================================================================================================================

    /**
     * Initializes the non static members of this class.
     *
     * @param ip       IP address of the user.
     * @param callback is for calling the method from the
     *                 AsyncRequest class.
     */
    public GetIpInfoAsyncRequest(final String ip,
                                 final RequestCallback callback) {
        super(callback);

        // Stored as given and passed unchanged to getIpInfo when executeRequest runs.
        this.ip = ip;
    }

    // ================================================================================================================
    // methods: override
    // ================================================================================================================

    /**
     * This method requests the IP info from
     * the DataAdapter.
     *
     * @return response is a model that implements the
     * caller method.
     * @throws Exception is as catch for all other
     *                   exceptions.
     */
    @Override
    protected IpInfoResponse executeRequest() throws Exception {
        try {
            ApiClient.Response response = AppConfigService.getInstance().getIpInfo(this.ip, IpInfoResponse.class);

            // A 200 with a null body skips this branch and ends in the generic exception below,
            // e.g. "GetIpInfoAsyncRequest response is 200".
            if (response.statusCode == HttpStatus.OK.value() && response.body != null) {
                IpInfoResponse model = (IpInfoResponse) response.body;

                // Logged before the country-code check, so it appears even when the fallback
                // lookup later fails.
                Logger.info(TAG, "Finished executeRequest with result => " + response.statusCode);

                // Only a code of exactly two characters counts: "DE" returns the model at once,
                // while null, "" or "DEU" goes on to the fallback.
                if (model.getCountryCode() != null && model.getCountryCode().length() == 2)
                    return model;

                // no valid country code: fall back to the network, the current user or the registration data
                String code = AppUtils.getNetworkCountryCode(true);

                // The else below pairs with the inner if, so the validated area is used only when
                // the network gave no code and there is no current user; a current user whose
                // country is null leaves code null.
                if (code == null)
                    if (DataCachingManager.getInstance().getCurrentUser() != null)
                        code = DataCachingManager.getInstance().getCurrentUser().getCountry();

                    else if (BasicRegistrationInformation.getInstance().getValidatedArea() != null)
                        code = BasicRegistrationInformation.getInstance().getValidatedArea().getCountryCode();

                if (code != null) {
                    // On success this reply replaces the IP reply, so the first model is dropped.
                    final ApiClient.Response response2 = AppConfigService.getInstance().getCountry(code, IpInfoResponse.class);

                    if (response2.statusCode == HttpStatus.OK.value() && response2.body != null)
                        return (IpInfoResponse) response2.body;

                    CrashReporter.reportRequestError(response2);

                    // Unlike the IP lookup, a 404 here gets its own message.
                    if (response2.statusCode == HttpStatus.BAD_REQUEST.value())
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response2.body));

                    else if (response2.statusCode == HttpStatus.NOT_FOUND.value())
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "country not found");

                    else if (response2.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

                    else
                        throw new Exception(TAG + " response is " + response2.statusCode);
                }

                // Reached when no fallback code was found: the IP model is returned even though
                // its country code is missing or not two characters long.
                return model;
            }

            // Only reached for a non-200 status or an empty body from the IP lookup.
            CrashReporter.reportRequestError(response);

            if (response.statusCode == HttpStatus.BAD_REQUEST.value())
                throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));

            else if (response.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
                throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");

            else
                throw new Exception(TAG + " response is " + response.statusCode);

        } catch (Exception e) {
            // Also catches the exceptions built above and any raised by the service calls; each is
            // logged here and rethrown unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
