/*
 * Groups preference strings into four arrays, like, dislike, maybe and unassigned, each read from
 * and written to the JSON key of that name. Setters keep the array passed in and getters return
 * that same reference, so changing a returned array changes this object.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfilePreferences implements Serializable {

    /**
     * These four names equal the JSON keys used on the accessors below.
     */
    public static final String LIKE = "like";
    public static final String DISLIKE = "dislike";
    public static final String MAYBE = "maybe";
    public static final String UNASSIGNED = "unassigned";
    /**
     * Each array stays null when the JSON omits its key.
     */
    private String[] _dislike;
    private String[] _like;
    private String[] _maybe;
    private String[] _unassigned;

    @JsonProperty("dislike")
    public String[] getDislikePreferences() {
        return _dislike;
    }

    @JsonProperty("like")
    public String[] getLikedPreferences() {
        return _like;
    }

    @JsonProperty("maybe")
    public String[] getMaybePreferences() {
        return _maybe;
    }

    @JsonProperty("unassigned")
    public String[] getUnassignedPreferences() {
        return _unassigned;
    }

    @JsonProperty("dislike")
    public void setDislikePreferences(String[] userProfilePreferences) {
        _dislike = userProfilePreferences;
    }

    @JsonProperty("like")
    public void setLikedPreferences(String[] userProfilePreferences) {
        _like = userProfilePreferences;
    }

    @JsonProperty("maybe")
    public void setMaybePreferences(String[] profilePreferences) {
        _maybe = profilePreferences;
    }

    @JsonProperty("unassigned")
    public void setUnassignedPreferences(String[] unassignedPreferences) {
        _unassigned = unassignedPreferences;
    }

}
