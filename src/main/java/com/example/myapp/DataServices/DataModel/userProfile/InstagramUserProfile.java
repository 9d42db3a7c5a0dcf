/*
 * Carries an Instagram account's id and username, which Jackson maps to and from the JSON keys
 * "id" and "username"; the class is Serializable and ignores any other keys in the payload.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramUserProfile implements Serializable {
    /**
     * Both fields stay null when the JSON omits their key.
     */
    private String instagramUserId;
    private String instagramUsername;

    @JsonProperty("id")
    public String getInstagramUserId() {
        return instagramUserId;
    }

    @JsonProperty("username")
    public String getInstagramUsername() {
        return instagramUsername;
    }


    @JsonProperty("id")
    public void setInstagramUserId(String instagramUserId) {
        this.instagramUserId = instagramUserId;
    }

    @JsonProperty("username")
    public void setInstagramUsername(String instagramUsername) {
        this.instagramUsername = instagramUsername;
    }


}
