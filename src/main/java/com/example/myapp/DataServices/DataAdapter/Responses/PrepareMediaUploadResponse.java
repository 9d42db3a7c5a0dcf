/*
 * Holds the upload URL returned when a media upload is prepared, mapped to the "url" key; it
 * implements Serializable directly instead of extending ResponseBase.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrepareMediaUploadResponse implements Serializable {
    private String _mediaUploadUrl;

    public PrepareMediaUploadResponse() {
    }

    @JsonProperty("url")
    public String getMediaUploadUrl() {
        return _mediaUploadUrl;
    }

    @JsonProperty("url")
    public void setMediaUploadUrl(String mediaUploadUrl) {
        _mediaUploadUrl = mediaUploadUrl;
    }
}
