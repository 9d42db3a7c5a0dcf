/*
 * Checks a coupon code through AppConfigService and returns the parsed CouponCodeResponse without
 * storing a used marker. Unlike the redeem request, the server's status is cached in
 * DataCachingManager for every response before any branching, including success. Non-success
 * responses are reported to CrashReporter and mapped to HttpClientErrorException for 400, 401,
 * 404, 409 and 410, or to a plain Exception otherwise.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * This class is called to validate if a coupon code is valid or not.
 * <p>
 * This is an async request.
 * </p>
 */
public class CouponCodeValidateAsyncRequest extends AsyncRequest<CouponCodeResponse> {

    private final static String TAG = "CouponCodeValidateAsyncRequest";

    private final String _code;

    public CouponCodeValidateAsyncRequest(String code, RequestCallback callback) {
        super(callback);
        this._code = code;
    }

    @Override
    protected CouponCodeResponse executeRequest() throws Exception {
        try {
            ApiClient.Response<CouponCodeResponse> response = AppConfigService.getInstance().validateCoupon(_code, CouponCodeResponse.class);

            // Runs before the status check, so a 200 stores 200 and a 404 stores 404; even a
            // failed lookup leaves a cached status for the code.
            DataCachingManager.getInstance().setStatusCode(_code, response.statusCode);

            // A 200 with a null body does not count as success and ends in the generic Exception.
            if (response.statusCode == 200 && response.body != null) {
                CouponCodeResponse result = response.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                return result;
            } else {

                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                } else if (response.statusCode == 401) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                } else if (response.statusCode == 404) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "coupon code is invalid / does not exist");
                } else if (response.statusCode == 409) {
                    throw new HttpClientErrorException(HttpStatus.CONFLICT, "coupon code was already used");
                } else if (response.statusCode == 410) {
                    throw new HttpClientErrorException(HttpStatus.GONE, "coupon code has expired");
                } else {
                    throw new Exception("CouponCodeValidateAsyncRequest response is " + response.statusCode);
                }
            }
        } catch (Exception ex) {
            // Logs and rethrows any exception unchanged, so callers still receive
            // HttpClientErrorException with its status.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
