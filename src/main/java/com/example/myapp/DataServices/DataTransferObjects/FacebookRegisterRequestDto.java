/*
 * Collects the fields for a registration that uses a social account and writes them to JSON under
 * snake_case names. The birth date is stored as a formatted string, not a Date. Both gender enums
 * are written as their ordinals. Place id, zip code and both coordinate strings are not
 * constructor arguments and stay null until their setters are called. Equality and hashing cover
 * all thirteen fields.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import app.util.AppUtils;

import androidx.annotation.NonNull;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class FacebookRegisterRequestDto implements Serializable {
    private String username;
    private String email;
    /**
     * Kept as a String produced by AppUtils.formatDateInBerlin with pattern yyyy-MM-dd, so the
     * JSON "dob" is plain text.
     */
    private String dateOfBirth;
    private GenderIdentifier genderIdentifier;
    private SearchGenderIdentifier searchGenderIdentifier;
    private String googlePlaceId;
    private String country;
    private String hometown;
    private String zipCode;
    /**
     * Both coordinate fields are opaque strings, stored and written exactly as given with no
     * parsing.
     */
    private String regLatLon;
    private String lastLatLon;
    private String facebookId;
    private String facebookAccessToken;

    public FacebookRegisterRequestDto(@NonNull String username,
                                      @NonNull String email,
                                      @NonNull Date dob,
                                      @NonNull GenderIdentifier genderIdentifier,
                                      @NonNull SearchGenderIdentifier lookingForSearchGenderIdentifier,
                                      @NonNull String country,
                                      @NonNull String hometown,
                                      @NonNull String facebookId,
                                      @NonNull String facebookAccessToken) {
        this.username = username;
        this.email = email;
        this.dateOfBirth = AppUtils.formatDateInBerlin(dob, "yyyy-MM-dd");
        this.genderIdentifier = genderIdentifier;
        this.searchGenderIdentifier = lookingForSearchGenderIdentifier;
        this.country = country;
        this.hometown = hometown;
        this.facebookId = facebookId;
        this.facebookAccessToken = facebookAccessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FacebookRegisterRequestDto that = (FacebookRegisterRequestDto) o;
        // Compares the stored date string, so two Date objects that format to the same yyyy-MM-dd
        // text are treated as equal. Both enum fields are compared with ==, and every other field
        // is compared null-safe.
        return Objects.equals(username, that.username) && Objects.equals(email, that.email) && Objects.equals(dateOfBirth, that.dateOfBirth) && genderIdentifier == that.genderIdentifier && searchGenderIdentifier == that.searchGenderIdentifier && Objects.equals(googlePlaceId, that.googlePlaceId) && Objects.equals(country, that.country) && Objects.equals(hometown, that.hometown) && Objects.equals(zipCode, that.zipCode) && Objects.equals(regLatLon, that.regLatLon) && Objects.equals(lastLatLon, that.lastLatLon) && Objects.equals(facebookId, that.facebookId) && Objects.equals(facebookAccessToken, that.facebookAccessToken);
    }

    @JsonProperty("country")
    public String getCountry() {
        return country;
    }

    @JsonProperty("dob")
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("facebook_token")
    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    @JsonProperty("facebook_id")
    public String getFacebookId() {
        return facebookId;
    }

    @JsonProperty("gender")
    public int getGender() {
        // Writes the enum's position. genderIdentifier must be non-null here, and reordering the
        // enum constants changes the sent value.
        return genderIdentifier.ordinal();
    }

    @JsonProperty("google_place_id")
    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    /**
     * The hometown field is written under the JSON name "city".
     */
    @JsonProperty("city")
    public String getHometown() {
        return hometown;
    }

    @JsonProperty("last_latlon")
    public String getLastLatLon() {
        return lastLatLon;
    }

    @JsonProperty("reg_latlon")
    public String getRegLatLon() {
        return regLatLon;
    }

    @JsonProperty("search_gender")
    public int getSearchGender() {
        // Like gender, this sends the ordinal of SearchGenderIdentifier and needs a non-null
        // value.
        return searchGenderIdentifier.ordinal();
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("zip_code")
    public String getZipCode() {
        return zipCode;
    }

    @Override
    public int hashCode() {
        // Hashes all thirteen fields that equals compares, in the same set.
        return Objects.hash(username, email, dateOfBirth, genderIdentifier, searchGenderIdentifier, googlePlaceId, country, hometown, zipCode, regLatLon, lastLatLon, facebookId, facebookAccessToken);
    }

    @JsonProperty("country")
    public void setCountry(String country) {
        this.country = country;
    }

    @JsonProperty("dob")
    public void setDateOfBirth(Date date) {
        // Accepts a Date but stores the formatted yyyy-MM-dd string, the same way the constructor
        // does. The field therefore always holds text, never a Date.
        this.dateOfBirth = AppUtils.formatDateInBerlin(date, "yyyy-MM-dd");
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("facebook_token")
    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    @JsonProperty("facebook_id")
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    @JsonProperty("gender")
    public void setGender(GenderIdentifier genderIdentifier) {
        this.genderIdentifier = genderIdentifier;
    }

    @JsonProperty("google_place_id")
    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    @JsonProperty("city")
    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    @JsonProperty("last_latlon")
    public void setLastLatLon(String lastLatLon) {
        this.lastLatLon = lastLatLon;
    }

    @JsonProperty("reg_latlon")
    public void setRegLatLon(String regLatLon) {
        this.regLatLon = regLatLon;
    }

    @JsonProperty("search_gender")
    public void setSearchGender(SearchGenderIdentifier searchGenderIdentifier) {
        this.searchGenderIdentifier = searchGenderIdentifier;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty("zip_code")
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
