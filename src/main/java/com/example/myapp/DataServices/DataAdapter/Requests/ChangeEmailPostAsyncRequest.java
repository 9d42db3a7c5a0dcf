/*
 * Posts an email-change DTO with caller-supplied headers through the RestTemplate obtained from
 * SpringFactory, and returns the UserProfile deserialized from the response. Unlike the
 * AppConfigService-based requests beside it, it inspects no status code itself and relies on the
 * exchange call to raise errors. Those errors are logged and rethrown.
 */
package com.example.myapp.DataServices.DataAdapter.Requests;

import app.util.Logger;

import com.example.myapp.DataServices.DataAdapter.SpringFactory;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.UserEmailChangeRequestDto;
import com.example.myapp.networking.AsyncRequest;
import com.example.myapp.networking.RequestCallback;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ChangeEmailPostAsyncRequest extends AsyncRequest<UserProfile> {
    private final String TAG = "ChangeEmailPostAsyncRequest";

    private final String _resourceUrl;
    private HttpHeaders _headers;
    private UserEmailChangeRequestDto _requestDto;

    public ChangeEmailPostAsyncRequest(String apiUrl, UserEmailChangeRequestDto dto, HttpHeaders headers, RequestCallback callback){
        super(callback);

        this._requestDto = dto;
        // The target URL is fixed once, at construction, by appending a constant suffix to apiUrl.
        this._resourceUrl = apiUrl + "???";
        this._headers = headers;
    }

    @Override
    protected UserProfile executeRequest() throws Exception {
        try {
            // Body and headers travel together in one HttpEntity. The headers are used as passed,
            // so whatever the server needs in them must already be set by the caller.
            HttpEntity<UserEmailChangeRequestDto> entity = new HttpEntity<>(this._requestDto, this._headers);
            // exchange sends the POST and deserializes the response body into UserProfile.
            ResponseEntity<UserProfile> result = SpringFactory.getRestTemplate().exchange(this._resourceUrl, HttpMethod.POST, entity, UserProfile.class);

            UserProfile responseEntity = result.getBody();
            Logger.debug(TAG, "Finished executeRequest with result => " + responseEntity.toString());

            return responseEntity;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
            throw ex;
        }
    }
}
