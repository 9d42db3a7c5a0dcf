/*
 * Buys several free sticker groups in one chained call through the shared AppConfigService
 * instance and returns the parsed BuyFreeStickerGroupsAsChainResponse. The constructor passes the
 * callback to AsyncRequest and keeps the group names. executeRequest then makes the call and
 * handles any non-200 status or missing body by reporting it to CrashReporter and throwing an
 * exception; otherwise it logs the body and returns it.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.BuyFreeStickerGroupsAsChainResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class BuyFreeStickerGroupsAsChainAsyncRequest extends AsyncRequest<BuyFreeStickerGroupsAsChainResponse> {
    private final static String TAG = "BuyFreeStickerGroupsAsChainAsyncRequest";

    /**
     * Passed to buyFreeStickerGroupsAsChain as given; the constructor stores the array reference
     * without checking it.
     */
    private final String[] stickerGroupNames;

    public BuyFreeStickerGroupsAsChainAsyncRequest(String[] stickerGroupNames, RequestCallback callback){
        super(callback);
        this.stickerGroupNames = stickerGroupNames;
    }

    @Override
    protected BuyFreeStickerGroupsAsChainResponse executeRequest() throws Exception {
        try {
            AppConfigService appConfigService = AppConfigService.getInstance();
            ApiClient.Response<BuyFreeStickerGroupsAsChainResponse> res = appConfigService.buyFreeStickerGroupsAsChain(this.stickerGroupNames, BuyFreeStickerGroupsAsChainResponse.class);

            // Both conditions must hold for success. A 200 with a null body still enters this
            // branch, matches no case, and ends in the default Exception reading "response is
            // 200".
            if (res.statusCode != 200 || res.body == null) {
                // error
                CrashReporter.reportRequestError(res);

                switch (res.statusCode) {
                    case 400:
                        // Uses the body's toString when a 400 came back with a body, otherwise an
                        // empty message.
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, res.body != null ? res.body.toString() : "");
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("BuyFreeStickerGroupsAsChainAsyncRequest response is " + res.statusCode);
                }
            }

            BuyFreeStickerGroupsAsChainResponse result = res.body;
            Logger.debug(TAG, "Finished executeRequest with result => " + result.toString());

            return result;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
