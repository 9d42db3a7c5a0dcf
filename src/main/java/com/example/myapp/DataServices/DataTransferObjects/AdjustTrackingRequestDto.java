/*
 * Carries a single tracker token, read and written as the JSON property "token". The no-argument
 * constructor lets Jackson create the object and fill it through the setter.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdjustTrackingRequestDto {
    private String _trackerToken;

    public AdjustTrackingRequestDto() {
    }

    @JsonProperty("token")
    public String getTrackerToken() {
        return _trackerToken;
    }

    @JsonProperty("token")
    public void setTrackerToken(String trackerToken) {
        this._trackerToken = trackerToken;
    }

    public AdjustTrackingRequestDto(String trackerToken) {
        this._trackerToken = trackerToken;
    }
}
