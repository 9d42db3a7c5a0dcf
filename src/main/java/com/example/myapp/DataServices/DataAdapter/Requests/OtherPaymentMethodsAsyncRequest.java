/*
 * Asks the server, through AppConfigService.requestProfileField, for another payment method's data
 * using the type, product and client from a request DTO. It returns the parsed
 * OtherPaymentMethodsResponse, and the callback goes to the AsyncRequest superclass. Success needs
 * status 200 and a non-null body. Any other outcome is reported to CrashReporter and turned into
 * an exception, which is logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.OtherPaymentMethodsResponse;
import com.example.myapp.DataServices.DataTransferObjects.OtherPaymentMethodsRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class OtherPaymentMethodsAsyncRequest extends AsyncRequest {
    private static final String TAG = "OtherPaymentMethodsAsyncRequest";
    /**
     * Read only in executeRequest, so a null DTO fails there as a logged NullPointerException
     * rather than at construction.
     */
    private OtherPaymentMethodsRequestDto _dto;

    public OtherPaymentMethodsAsyncRequest(OtherPaymentMethodsRequestDto dto, RequestCallback callback) {
        super(callback);
        this._dto = dto;
    }

    @Override
    protected OtherPaymentMethodsResponse executeRequest() throws Exception {
        try {
            ApiClient.Response<OtherPaymentMethodsResponse> response = AppConfigService.getInstance().requestProfileField(_dto.getType(), _dto.getProduct(), _dto.getClient(), OtherPaymentMethodsResponse.class);
            if (response.statusCode == 200 && response.body != null) {
                OtherPaymentMethodsResponse result = response.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.getURL());
                return result;
            } else {
                CrashReporter.reportRequestError(response);
                // Listed codes become an HttpClientErrorException with the matching Spring
                // HttpStatus; for example, 404 gives NOT_FOUND with "productID not found". A 200
                // without a body, or any unlisted code, becomes a plain Exception naming the
                // status.
                if(response.statusCode == 400)
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                else if(response.statusCode == 401)
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                else if(response.statusCode == 404)
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "productID not found");
                else if(response.statusCode == 500)
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                else
                    throw new Exception("OtherPaymentMethodsAsyncRequest response is " + response.statusCode);
            }
        } catch (Exception exception) {
            Logger.error(TAG, exception.getMessage(), exception);
            throw exception;
        }
    }
}
