/*
 * Fetches a user profile from the resource URL held by AuthCodeStore with a Spring RestTemplate
 * GET, going around AppConfigService. It returns the deserialized body only for HTTP 200. The URL
 * and headers are captured once in the constructor, so later changes in AuthCodeStore do not
 * affect an existing instance.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import app.google.login.AuthCodeStore;

import com.example.myapp.DataServices.DataAdapter.MyRestClient;
import com.example.myapp.DataServices.DataAdapter.SpringFactory;
import com.example.myapp.DataServices.DataModel.userProfile.InstagramUserProfile;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class InstagramUserProfileGetRequest extends AsyncRequest<InstagramUserProfile> {
    private static final String TAG = "InstagramUserProfileGetRequest";
    private final String _resourceUrl;
    private final HttpHeaders _headers;

    public InstagramUserProfileGetRequest(RequestCallback delegate) {
        super(delegate);
        this._resourceUrl = AuthCodeStore.getInstance().getResourceUrl();
        // Built once with a null argument and reused for every execution of this instance.
        this._headers = MyRestClient.getDefaultHeader(null);
    }


    @Override
    protected InstagramUserProfile executeRequest() throws Exception{
        try {
            RestTemplate restTemplate = SpringFactory.getRestTemplate();
            // The template comes from SpringFactory, and the reply body is deserialized into
            // InstagramUserProfile.
            ResponseEntity<InstagramUserProfile> result = restTemplate.exchange(_resourceUrl, HttpMethod.GET, new HttpEntity<>(_headers), InstagramUserProfile.class);


            Logger.debug(TAG, "instagramDebug - Finished executeRequest with result => " + result.getStatusCode());
            // Only 200 returns the body, which may itself be null. Any other status that exchange
            // returns without throwing becomes the generic Exception.
            if (result.getStatusCode() == HttpStatus.OK)
            {
                return result.getBody();
            } else {
                throw new Exception("InstagramUserProfileGetRequest response is " + result.getStatusCode());
            }

        } catch (Exception ex) {
            // Logs with the instagramDebug prefix and rethrows unchanged.
            Logger.error(TAG, "instagramDebug - exception = " + ex.getMessage(), ex);
            throw ex;
        }
    }

}
