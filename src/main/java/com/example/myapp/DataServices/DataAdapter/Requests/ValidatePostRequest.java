/*
 * Sends a registration validation DTO through AppConfigService and returns the ValidateResponse
 * from a 200 reply with a body. Other replies are reported to CrashReporter and turned into an
 * HttpClientErrorException for 400 and 500, or a plain Exception otherwise; these are logged and
 * rethrown. The one failure that does not propagate is an unreadable reply body: it is logged and
 * the method returns null.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.ValidateResponse;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.client.HttpClientErrorException;

public class ValidatePostRequest extends AsyncRequest {
    private static final String TAG = "ValidatePostRequest";
    private final ValidateRegistrationRequestDto _requestDto;

    public ValidatePostRequest(ValidateRegistrationRequestDto requestDto, RequestCallback callback) {
        super(callback);
        _requestDto = requestDto;
    }
    @Override
    protected ValidateResponse executeRequest() throws Exception {
        try {
            ApiClient.Response responseEntity = AppConfigService.getInstance().validateRegistration(_requestDto, ValidateResponse.class);
            // A 200 reply with a null body ends in the default Exception "ValidatePostRequest
            // response is 200".
            if (responseEntity.statusCode == 200 && responseEntity.body != null) {
                ValidateResponse result = (ValidateResponse) responseEntity.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                return result;
            } else {
                CrashReporter.reportRequestError(responseEntity);
                switch (responseEntity.statusCode) {
                    case 400:
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, responseEntity.body != null ? responseEntity.body.toString() : "");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("ValidatePostRequest response is " + responseEntity.statusCode);
                }
            }
        } catch (HttpMessageNotReadableException nre) {
            // This catch must stay before the general one. It takes
            // HttpMessageNotReadableException, which would otherwise be rethrown, and lets control
            // fall through to return null.
            Logger.error(TAG, nre.getMessage(), nre);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
        // Reached only after the unreadable-body catch, because every other path returns or
        // throws.
        return null;
    }
}
