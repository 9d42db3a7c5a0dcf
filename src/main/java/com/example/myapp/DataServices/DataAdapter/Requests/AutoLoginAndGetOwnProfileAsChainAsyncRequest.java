/*
 * Runs the combined auto-login and own-profile fetch through AppConfigService and returns its
 * AutoLoginAndGetOwnProfileAsChainResponse. No parameters are sent besides the callback. Only a
 * 200 with a body counts as success; any other reply is reported to CrashReporter, mapped to an
 * exception, logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.AutoLoginAndGetOwnProfileAsChainResponse;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import net.dorredex.lib.ApiClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class AutoLoginAndGetOwnProfileAsChainAsyncRequest extends AsyncRequest<AutoLoginAndGetOwnProfileAsChainResponse> {
    private static final String TAG = "AutoLoginAndGetOwnProfileAsChainAsyncRequest";

    public AutoLoginAndGetOwnProfileAsChainAsyncRequest(RequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    protected AutoLoginAndGetOwnProfileAsChainResponse executeRequest() throws Exception {
        try {
            final ApiClient.Response chainRequestReply = AppConfigService.getInstance().autoLoginAndGetOwnProfileAsChain(AutoLoginAndGetOwnProfileAsChainResponse.class);

            // A 200 without a body does not count as success, and it ends in the default branch
            // because 200 has no case.
            if (chainRequestReply.statusCode == 200 && chainRequestReply.data != null) {
                AutoLoginAndGetOwnProfileAsChainResponse autoLoginAndGetOwnProfileAsChainResponse = (AutoLoginAndGetOwnProfileAsChainResponse) chainRequestReply.data;
                Logger.debug(TAG, "Finished executeRequest with result => " + autoLoginAndGetOwnProfileAsChainResponse.toString());

                return autoLoginAndGetOwnProfileAsChainResponse;
            } else {
                CrashReporter.reportRequestError(chainRequestReply);

                switch (chainRequestReply.statusCode) {
                    // Only 403 and 500 get HTTP exceptions; other codes, for example 404, become a
                    // plain Exception naming the code.
                    case 403:
                        throw new HttpClientErrorException(HttpStatus.FORBIDDEN, "profile does not exist, is deactivated or username and password mismatch");
                    case 500:
                        throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR, "");
                    default:
                        throw new Exception("AutoLoginAndGetOwnProfileAsChainAsyncRequest response is " + chainRequestReply.statusCode);

                }
            }
        } catch (Exception e) {
            // Logs the failure with its stack trace and rethrows it unchanged.
            Logger.error(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
