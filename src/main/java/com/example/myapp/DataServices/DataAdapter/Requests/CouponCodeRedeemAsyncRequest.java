/*
 * Redeems a coupon code through AppConfigService and returns the parsed CouponCodeResponse,
 * recording an outcome status for the code in DataCachingManager. A 200 with a body is returned as
 * the result, and every other response caches the server's status, is reported to CrashReporter
 * and ends in an exception. Known client errors become HttpClientErrorException with a fixed
 * HttpStatus, and any other status becomes a plain Exception.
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
 * Request to redeem a coupon code.
 */
public class CouponCodeRedeemAsyncRequest extends AsyncRequest<CouponCodeResponse> {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private final String TAG = "CouponCodeRedeemAsyncRequest";
    private String _code;

    public CouponCodeRedeemAsyncRequest(String code, RequestCallback callback) {
        super(callback);
        this._code = code;
    }

    @Override
    protected CouponCodeResponse executeRequest() throws Exception {
        try {
            ApiClient.Response<CouponCodeResponse> response = AppConfigService.getInstance().redeemCoupon(_code, CouponCodeResponse.class);

            // Success needs both a 200 and a non-null body; a 200 with a null body falls to the
            // else branch, caches 200 and ends in the generic Exception.
            if (response.statusCode == 200 && response.body != null) {
                //mark the redeemed code as used
                DataCachingManager.getInstance().setStatusCode(_code, 409);
                CouponCodeResponse result = response.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                return result;
            } else {
                // Stores the server's own status, whereas the success path stores 409, the same
                // value a later already-used response would leave for this code.
                DataCachingManager.getInstance().setStatusCode(_code, response.statusCode);

                CrashReporter.reportRequestError(response);

                // A 400 carries the body text through String.valueOf, which gives "null" for a
                // null body; the other known codes use fixed messages.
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
                    throw new Exception("CouponCodeRedeemAsyncRequest response is " + response.statusCode);
                }
            }
        } catch (Exception ex) {
            // Every exception from the try block, including those thrown just above and any raised
            // by the service call, is logged and rethrown unchanged, so the caller sees the
            // original type.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
