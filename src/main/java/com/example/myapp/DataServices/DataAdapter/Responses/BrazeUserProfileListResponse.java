/*
 * Jackson response wrapper that maps the JSON "users" array to an array of BrazeUserProfile,
 * ignoring any other fields in the payload.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.userProfile.BrazeUserProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BrazeUserProfileListResponse extends ResponseBase {

    private BrazeUserProfile[] brazeUserProfiles;

    @JsonProperty("users")
    public void setList(final BrazeUserProfile[] list)
    {
        // Stores the deserialized array as given; a payload without "users" never calls this,
        // leaving the field null.
        this.brazeUserProfiles = list;
    }
    @JsonProperty("users")
    public BrazeUserProfile[] getList()
    {
        return this.brazeUserProfiles;
    }
}
