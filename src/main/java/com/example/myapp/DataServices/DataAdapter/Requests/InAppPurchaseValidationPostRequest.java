/*
 * Asks the server to validate a Google Play Billing purchase for a server-side product id and
 * wraps the outcome in an InAppPurchaseValidationResponse. The response object gets the original
 * Purchase and the HTTP status first. On a 200 with a body it then gets the success flag, result
 * code and message. On any other reply it is discarded, and an exception is thrown after a
 * CrashReporter report.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.android.billingclient.api.Purchase;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.GenericResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.GenericResponseBase;
import com.example.myapp.DataServices.DataAdapter.Responses.InAppPurchaseValidationResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class InAppPurchaseValidationPostRequest extends AsyncRequest<InAppPurchaseValidationResponse> {

    private static final String TAG = "InAppPurchaseValidationPostRequest";
    /**
     * Server-side product id sent along with the token; it is supplied by the caller, not read
     * from the Purchase.
     */
    private final int _serverProductId;
    private final String _purchaseToken;
    private final Purchase _purchase;

    public InAppPurchaseValidationPostRequest(int serverProductId, Purchase originalPurchase, RequestCallback delegate) {
        super(delegate);
        _purchase = originalPurchase;
        _serverProductId = serverProductId;
        // The token is read from the Purchase once, so originalPurchase must be non-null or
        // construction throws NullPointerException.
        _purchaseToken = originalPurchase.getPurchaseToken();
    }

    @Override
    protected InAppPurchaseValidationResponse executeRequest() throws Exception {
        // Built before the call so the Purchase and status can be attached before the body is
        // checked.
        InAppPurchaseValidationResponse response = new InAppPurchaseValidationResponse();
        try {
            // Only the product id and purchase token are sent. The Purchase itself is kept only to
            // be handed back in the response.
            ApiClient.Response<GenericResponse> output = AppConfigService.getInstance().buildRequestWithIntAndString(_serverProductId, _purchaseToken, GenericResponse.class);

            response.setOriginalPurchase(_purchase);
            response.setHttpCode(output.statusCode);

            // The HTTP code is already set, so a caller sees 200 alongside whatever success flag
            // and result code the server returned in the body.
            if (output.statusCode == 200 && output.body != null) {
                GenericResponseBase item = output.body;
                response.setSuccess(item.isSuccess());
                response.setResultCode(item.getResultCode());
                response.setMessage(item.getMessage());
                Logger.debug(TAG, "Finished executeRequest with result => " + response.toString());
                return response;
            } else {
                CrashReporter.reportRequestError(output);
                if (output.statusCode == HttpStatus.BAD_REQUEST.value()) {
                    // Here 400 carries an empty message, not the body text.
                    throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, "");
                }else if (output.statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                }else if (output.statusCode == HttpStatus.NOT_FOUND.value()) {
                    // 404 means the server found no matching product id or purchase token.
                    throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "productID or purchase_token not found");
                }else if (output.statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value()) {
                    throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                }

                throw new Exception("InAppPurchaseValidationPostRequest response is " + output.statusCode);
            }

        } catch (Exception ex) {
            // Logs and rethrows unchanged to the AsyncRequest caller.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
