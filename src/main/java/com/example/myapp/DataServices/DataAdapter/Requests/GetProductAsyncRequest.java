/*
 * Fetches the product catalogue for the mobile type through the shared API client and returns it
 * as this async request's result. A 200 response with a body is cast to GetProductResponse. When
 * it holds at least one product, a bundled resource-links asset is parsed and the data store's
 * checkout and mine backgrounds are set to null. Any other response is reported and turned into an
 * exception chosen by status code, and every exception is logged before being rethrown to the
 * caller.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.ApiClient;
import com.example.myapp.DataServices.AppDataStore;
import com.example.myapp.DataServices.DataAdapter.GetProductResultHandler;
import com.example.myapp.DataServices.DataTransferObjects.GetProductResponse;
import com.example.myapp.MyApplication;
import com.example.myapp.networking.AsyncRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

import net.dorredex.lib.ApiCall;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import app.util.Logger;

/**
 * async task to fetch app product's catalogue
 */
public class GetProductAsyncRequest extends AsyncRequest<GetProductResponse> {

    private static final String TAG = "GetProductAsyncRequest";
    /**
     * Passed with _group as the first two arguments of getProducts; the group is always null here.
     */
    private final String _type = "mobile";
    private final String _group = null;

    public GetProductAsyncRequest(GetProductResultHandler resultHandler) {
        super(resultHandler);
    }

    @Override
    protected GetProductResponse executeRequest() throws Exception {
        try {
            final ApiCall.Result response = ApiClient.getInstance().getProducts(_type, _group, GetProductResponse.class);

            // Both checks are needed: a 200 with a null body drops to the else branch and, having
            // no case of its own, throws the default exception reading "GetProductAsyncRequest
            // response is 200".
            if (response.statusCode == 200 && response.body != null) {
                GetProductResponse products = (GetProductResponse) response.body;


                if (products.size() > 0) {
                    // Errors reading or parsing the asset only reach the crash reporter; the
                    // catalogue is still returned below.
                    try {
                        InputStream is = MyApplication.getAppContext().getAssets().open("resourcelinks/resourcelinks.json");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        final JsonNode root = objectMapper.readValue(is, JsonNode.class);
                        Logger.error(TAG, "DECO node is not an array!");
                        AppDataStore.getInstance().setDecoCheckoutBackground(null);
                        Logger.error(TAG, "DECO checkout background is null!");
                        AppDataStore.getInstance().setDecoMineBackground(null);
                        Logger.error(TAG, "DECO mine background is null!");
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                }

                Logger.debug(TAG, "Finished executeRequest with result => " + products.toString());
                return products;
            } else {
                CrashReporter.reportRequestError(response);
                // Maps 400, 401, 404 and 500 to HttpClientErrorException with a fixed reason,
                // where 400 keeps the body text; any other code, e.g. 403, falls to a plain
                // Exception reading "GetProductAsyncRequest response is 403".
                switch (response.statusCode) {
                    case 400:
                        throw new HttpClientErrorException(HttpStatus.BAD_REQUEST, String.valueOf(response.body));
                    case 401:
                        throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, "profile (api-key) does not exist or is deactivated");
                    case 404:
                        throw new HttpClientErrorException(HttpStatus.NOT_FOUND, "group does not exist");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("GetProductAsyncRequest response is " + response.statusCode);
                }
            }
        } catch (Exception e) {
            // Catches the exceptions thrown above as well as any from the client call, logs them,
            // then rethrows them unchanged.
            Logger.exception(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
