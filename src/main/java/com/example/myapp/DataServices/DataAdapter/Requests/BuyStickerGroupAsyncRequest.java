/*
 * Buys one named sticker group through AppConfigService.buyStickerGroup and returns the parsed
 * response. Like the other request classes, it calls the service, reports failures to
 * CrashReporter and maps them to exceptions, then logs and returns the body. Statuses 400, 401,
 * 402, 404, 409 and 500 become HttpClientErrorException with the matching HttpStatus. This lets a
 * caller tell lacking credits, an unknown group and an already-bought group apart; any other
 * failing status raises a plain Exception.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.BuyStickerGroupResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Buys one sticker group, named by stickerGroupName, through AppConfigService.buyStickerGroup and
 * yields the parsed response.
 */
public class BuyStickerGroupAsyncRequest extends AsyncRequest<BuyStickerGroupResponse> {
    private final static String TAG = "BuyStickerGroupAsyncRequest";

    private final String stickerGroupName;

    public BuyStickerGroupAsyncRequest(String stickerGroupName, RequestCallback callback){
        super(callback);
        this.stickerGroupName = stickerGroupName;
    }

    @Override
    protected BuyStickerGroupResponse executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            ApiClient.Response<BuyStickerGroupResponse> res = appConfigService.buyStickerGroup(this.stickerGroupName, BuyStickerGroupResponse.class);

            // A 200 whose body is null still fails here, matches no case, and lands in the default
            // branch with "response is 200".
            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // String.valueOf turns a missing body into the text "null" instead of
                        // throwing.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(res.body));
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 402:
                        throw new HttpClientErrorException(HttpStatus.PAYMENT_REQUIRED, "not enough credits to buy sticker group");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "sticker group does not exist");
                    case 409:
                        throw new HttpClientErrorException(HttpStatus.CONFLICT, "sticker group already bought");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        // Unlisted codes, such as 403 or 503, arrive here and surface as a generic
                        // Exception rather than an HttpClientErrorException.
                        throw new Exception("BuyStickerGroupAsyncRequest response is " + res.statusCode);
                }
            }

            BuyStickerGroupResponse result = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());

            return result;
        } catch (Exception ex) {
            // Logs under TAG and rethrows unchanged, so the specific status exception still
            // reaches the caller.
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
