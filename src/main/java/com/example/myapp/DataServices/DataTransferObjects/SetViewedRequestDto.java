/*
 * Sends a stream type as text under the JSON name type, built from a StreamIdentifier enum
 * constant.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.StreamIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetViewedRequestDto {

    // region Members
    private String streamType;
    // endregion

    // region Constructor
    public SetViewedRequestDto(StreamIdentifier streamIdentifier) {
        // Stores the constant's ordinal as a string, so the third declared constant becomes "2"
        // and reordering the enum changes what is sent. A null identifier throws
        // NullPointerException.
        this.streamType = String.valueOf(streamIdentifier.ordinal());
    }
    // endregion

    // region Getters
    @JsonProperty("type")
    public String getStreamType() {
        return streamType;
    }
    // endregion

    // region Setters
    @JsonProperty("type")
    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    // endregion
}
