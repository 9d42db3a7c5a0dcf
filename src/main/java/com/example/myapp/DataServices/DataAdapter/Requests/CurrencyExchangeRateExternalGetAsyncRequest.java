/*
 * Fetches the exchange rate from a source to a target currency code through
 * AppConfigService.requestPurchaseCheck and returns the parsed CurrencyExchangeRateResponse. A 200
 * with a body is the only success. Other responses go to CrashReporter and become
 * HttpClientErrorException for 400, 404, 500 and 503, or a plain Exception for any other status,
 * and each failure is logged before being rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.CurrencyExchangeRateResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Requests the 'source_currency' to 'target_currency' exchange rate.
 */
public class CurrencyExchangeRateExternalGetAsyncRequest extends AsyncRequest<CurrencyExchangeRateResponse> {
    private static final String TAG = "CurrencyExchangeRateExternalGetAsyncRequest";

    /**
     * Both codes are passed to the service unchanged; no format check is done here.
     */
    private final String sourceCurrencyCode;
    private final String targetCurrencyCode;

    /**
     * Argument order is callback, then source code, then target code.
     */
    public CurrencyExchangeRateExternalGetAsyncRequest(RequestCallback requestCallback, String sourceCurrencyCode, String targetCurrencyCode) {
        super(requestCallback);

        this.sourceCurrencyCode = sourceCurrencyCode;
        this.targetCurrencyCode = targetCurrencyCode;
    }

    @Override
    protected CurrencyExchangeRateResponse executeRequest() throws Exception {

        try {
            // The class token comes first and the codes follow in source, target order.
            ApiClient.Response<CurrencyExchangeRateResponse> response = AppConfigService.getInstance().requestPurchaseCheck(CurrencyExchangeRateResponse.class, sourceCurrencyCode, targetCurrencyCode);

            // A 200 with a null body fails here and ends in the generic Exception.
            if (response.statusCode == 200 && response.body != null) {
                CurrencyExchangeRateResponse result = response.body;
                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());
                return result;
            } else {

                CrashReporter.reportRequestError(response);

                if (response.statusCode == 400) {
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "parameter problem");
                } else if (response.statusCode == 404) {
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "target_currency not found");
                } else if (response.statusCode == 500) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                } else if (response.statusCode == 503) {
                    // 503 is mapped apart from 500, so callers can tell an unavailable external
                    // rate source from a server error.
                    throw new HttpClientErrorException(HttpStatus.SERVICE_UNAVAILABLE, "external API not available");
                } else {
                    throw new Exception("CurrencyExchangeRateExternalGetAsyncRequest response is " + response.statusCode);
                }
            }
        } catch (Exception ex) {
            // Logs and rethrows unchanged; on any failure no rate is returned.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
