/*
 * Carries an access token and an account id for login, written to JSON as "token" and "id". Value
 * equality covers both fields.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class FacebookLoginRequestDto implements Serializable {
    private String _facebook_access_token;
    private String _facebook_id;

    /**
     * The access token is the first parameter and the id is the second. The body assigns them in
     * the opposite order, but each reaches its own field. There is no no-argument constructor, so
     * Jackson cannot build this type without a creator.
     */
    public FacebookLoginRequestDto(String accessToken, String facebookId) {
        this._facebook_id = facebookId;
        this._facebook_access_token = accessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FacebookLoginRequestDto that = (FacebookLoginRequestDto) o;
        // Both fields are compared null-safe, so requests with the same id and token are equal
        // whatever their order of creation.
        return Objects.equals(_facebook_id, that._facebook_id) && Objects.equals(_facebook_access_token, that._facebook_access_token);
    }

    @JsonProperty("token")
    public String getAccessToken() {
        return _facebook_access_token;
    }

    @JsonProperty("id")
    public String getFacebookId() {
        return _facebook_id;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(_facebook_id, _facebook_access_token);
    }

    @JsonProperty("token")
    public void setAccessToken(String accessToken) {
        this._facebook_access_token = accessToken;
    }

    @JsonProperty("id")
    public void setFacebookId(String facebookId) {
        this._facebook_id = facebookId;
    }
}
