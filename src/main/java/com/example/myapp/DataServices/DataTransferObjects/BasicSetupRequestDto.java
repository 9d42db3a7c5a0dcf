/*
 * Collects the basic profile setup (username, location, birthday, gender, place id, terms flag)
 * and writes it as JSON. Gender is written as a number and the terms flag as 1 or 0. Birthday
 * output goes through a custom date serializer.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.SettingsBirthdayDateSerializer;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class BasicSetupRequestDto {
    private String username;
    private String city;
    private String zip;
    private String country;
    private Date birthday;
    private GenderIdentifier gender;
    private boolean termsAccepted;
    private String googlePlaceId;
    public BasicSetupRequestDto() {
        // Terms default to accepted, so the JSON carries 1 unless setTermsAccepted(false) is
        // called.
        termsAccepted = true;
    }
    @JsonProperty("dob")
    @JsonSerialize(using = SettingsBirthdayDateSerializer.class)
    public Date getBirthday() {
        return birthday;
    }
    @JsonProperty("city")
    public String getCity() {
        return city;
    }
    @JsonProperty("country")
    public String getCountry() {
        return country;
    }
    @JsonProperty("gender")
    public int getGender() {
        // Writes the enum's position, not its name. A gender must be set before serialization, or
        // this call throws a NullPointerException. Reordering the GenderIdentifier constants
        // changes the number that is sent.
        return gender.ordinal();
    }
    @JsonProperty("google_place_id")
    public String getGooglePlaceId() {
        return googlePlaceId;
    }
    @JsonProperty("username")
    public String getUsername() {
        return username;
    }
    @JsonProperty("zip_code")
    public String getZip() {
        return zip;
    }
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
    @JsonProperty("city")
    public void setCity(String city) {
        this.city = city;
    }
    @JsonProperty("country")
    public void setCountry(String country) {
        this.country = country;
    }
    public void setGender(GenderIdentifier gender) {
        this.gender = gender;
    }
    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }
    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @JsonProperty("terms_of_service_accepted")
    public int isTermsAccepted() {
        // Maps the boolean to an integer: true gives 1 and false gives 0. The "is" prefix still
        // returns an int here.
        return termsAccepted ? 1 : 0;
    }
}
