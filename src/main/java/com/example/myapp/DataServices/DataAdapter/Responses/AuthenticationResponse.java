/*
 * Holds the reply to a login request as Jackson maps it from JSON. Each property carries the same
 * @JsonProperty name on its getter and setter, so reading and writing use one JSON key: api_key,
 * access_token, instagram_userID, persistID, slug, username and enabled. Unknown keys are ignored,
 * and absent keys leave null, 0 or false.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse extends ResponseBase {
    /**
     * ValidateEmailRequest reads this key to fetch the anonymous profile; when it is null or
     * empty, that lookup stops.
     */
    private String              apiKey;
    private String			    instagramToken;
    private String			    instagramUserId;
    private long			    persistID;
    private String				slug;
    private String				username;
    private boolean			    enabled;

    /**
     * No-argument constructor that Jackson uses to create the object before calling the setters.
     */
    public AuthenticationResponse() { }

    // region GETTERS
    @JsonProperty("api_key")
    public String getApiKey() {
        return apiKey;
    }
    /**
     * The JSON key access_token fills the Instagram token property, not the api key.
     */
    @JsonProperty("access_token")
    public String getInstagramToken() {
        return instagramToken;
    }
    @JsonProperty("instagram_userID")
    public String getInstagramUserId() {
        return instagramUserId;
    }
    @JsonProperty("persistID")
    public long getPersistID() {
        return persistID;
    }
    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }
    @JsonProperty("username")
    public String getUsername() {
        return username;
    }
    @JsonProperty("enabled")
    public boolean isEnabled() {
        return enabled;
    }
    // endregion GETTERS

    // region SETTERS
    @JsonProperty("api_key")
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
    @JsonProperty("enabled")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    @JsonProperty("access_token")
    public void setInstagramToken(String instagramToken) {
        this.instagramToken = instagramToken;
    }
    @JsonProperty("instagram_userID")
    public void setInstagramUserId(String instagramUserId) {
        this.instagramUserId = instagramUserId;
    }
    @JsonProperty("persistID")
    public void setPersistID(long persistID) {
        this.persistID = persistID;
    }
    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }
    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }
    // endregion SETTERS
}
