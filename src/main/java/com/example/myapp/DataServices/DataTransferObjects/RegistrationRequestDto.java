/*
 * Collects the fields of a registration request and maps them to JSON names such as dob, city,
 * gender and search_gender. The full constructor fills the profile fields and derives the
 * date-of-birth string, while type, identifier, auth, the location fields and zip code are set
 * later through setters. The no-argument constructor leaves everything but client null. Gender and
 * search gender are held as enums and written as their ordinal numbers. The date is held both as a
 * Date and as a preformatted string, which the constructor and setDateOfBirthday keep in step.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import app.util.AppUtils;

import androidx.annotation.NonNull;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationRequestDto implements Serializable {

    // region Members
    private String type;
    private String identifier;
    private String auth;
    private String username;
    private String email;
    private String password;
    private Date dateOfBirth;
    private GenderIdentifier genderIdentifier;
    private SearchGenderIdentifier searchGenderIdentifier;
    private String googlePlaceId;
    private String country;
    private String hometown;
    private String zipCode;
    private String regLatLon;
    private String lastLatLon;
    /**
     * Both constructors start with "android", since field initializers run before either
     * constructor body; setClient can override it.
     */
    private String client = "android";
    /**
     * Preformatted copy of dateOfBirth that Jackson writes as dob. Only the full constructor and
     * setDateOfBirthday set it, each from the same Date, so the two stay consistent as long as the
     * date changes only through those paths.
     */
    private String dateOfBirthString;
    // endregion

    // region Constructor
    public RegistrationRequestDto(){}
    public RegistrationRequestDto(@NonNull String username, @NonNull String email,@NonNull String password,
                                  @NonNull Date dateOfBirth, @NonNull GenderIdentifier genderIdentifier,
                                  @NonNull SearchGenderIdentifier searchGenderIdentifier, @NonNull String country,
                                  @NonNull String hometown){
        this.username = username;
        this.email = email;
        this.password = password;
        this.dateOfBirth = dateOfBirth;
        // Formats the date with the pattern yyyy-MM-dd, giving year, month and day with no time
        // part. It has to happen here because getDateOfBirthday returns this stored string instead
        // of formatting on demand.
        dateOfBirthString = AppUtils.formatDateInBerlin(dateOfBirth,"yyyy-MM-dd");
        this.genderIdentifier = genderIdentifier;
        this.searchGenderIdentifier = searchGenderIdentifier;
        this.country = country;
        this.hometown = hometown;
    }
    // endregion

    // region Overrides
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegistrationRequestDto that = (RegistrationRequestDto) o;
        // Compares every field except dateOfBirthString, which is derived from dateOfBirth. The
        // enum fields can use == because each enum constant is a single instance.
        return Objects.equals(type, that.type) &&
                Objects.equals(identifier, that.identifier) &&
                Objects.equals(auth, that.auth) &&
                Objects.equals(username, that.username) &&
                Objects.equals(email, that.email) &&
                Objects.equals(password, that.password) &&
                Objects.equals(dateOfBirth, that.dateOfBirth) &&
                genderIdentifier == that.genderIdentifier &&
                searchGenderIdentifier == that.searchGenderIdentifier &&
                Objects.equals(googlePlaceId, that.googlePlaceId) &&
                Objects.equals(country, that.country) &&
                Objects.equals(hometown, that.hometown) &&
                Objects.equals(zipCode, that.zipCode) &&
                Objects.equals(regLatLon, that.regLatLon) &&
                Objects.equals(lastLatLon, that.lastLatLon) &&
                Objects.equals(client, that.client);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, identifier, auth, username, email, password, dateOfBirth,
                genderIdentifier, searchGenderIdentifier, googlePlaceId, country, hometown, zipCode, regLatLon, lastLatLon, client);
    }
    // endregion

    // region Getters
    @JsonProperty("auth")
    public String getAuth() {
        return auth;
    }
    @JsonProperty("client")
    public String getClient() {
        return client;
    }
    @JsonProperty("country")
    public String getCountry() {
        return country;
    }
    public Date getDateOfBirth(){return dateOfBirth;}
    @JsonProperty("dob")
    public String getDateOfBirthday() {
        // Returns the preformatted string rather than the Date, so the JSON dob value is text in
        // yyyy-MM-dd form; the matching setter takes a Date and formats it again.
        return dateOfBirthString;
    }
    @JsonProperty("email")
    public String getEmail() {
        return email;
    }
    @JsonProperty("gender")
    public int getGender() {
        // Writes the enum's ordinal, so the declaration order of the GenderIdentifier constants
        // decides the number sent. A null gender, as left by the no-argument constructor, throws
        // NullPointerException here.
        return genderIdentifier.ordinal();
    }
    @JsonProperty("google_place_id")
    public String getGooglePlaceId() {
        return googlePlaceId;
    }
    @JsonProperty("city")
    public String getHometown() {
        return hometown;
    }
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }
    @JsonProperty("last_latlon")
    public String getLastLatLon() {
        return lastLatLon;
    }
    /**
     * Derives a number from genderIdentifier alone: ordinal 0 gives 1, any other constant gives 0,
     * and null gives -1. For example, a gender whose ordinal is 2 yields 0.
     */
    public int getLookingFor(){
        if(genderIdentifier != null){
            if(genderIdentifier.ordinal() == 0){
                return 1;
            }else{
                return 0;
            }
        }
        return -1;
    }
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }
    @JsonProperty("reg_latlon")
    public String getRegLatLon() {
        return regLatLon;
    }
    @JsonProperty("search_gender")
    public int getSearchGender() {
        // Uses the same ordinal mapping as getGender and throws the same NullPointerException when
        // searchGenderIdentifier is null.
        return searchGenderIdentifier.ordinal();
    }
    @JsonProperty("type")
    public String getType() {
        return type;
    }
    @JsonProperty("username")
    public String getUsername() {
        return username;
    }
    @JsonProperty("zip_code")
    public String getZipCode() {
        return zipCode;
    }
    // endregion

    // region Setters
    @JsonProperty("auth")
    public void setAuth(String auth) {
        this.auth = auth;
    }
    @JsonProperty("client")
    public void setClient(String client) {
        this.client = client;
    }
    @JsonProperty("country")
    public void setCountry(String country) {
        this.country = country;
    }
    @JsonProperty("dob")
    public void setDateOfBirthday(Date date) {
        // Sets both date fields together so that getDateOfBirth and the dob string returned by
        // getDateOfBirthday describe the same date.
        dateOfBirth = date;
        this.dateOfBirthString = AppUtils.formatDateInBerlin(date,"yyyy-MM-dd");
    }
    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }
    @JsonProperty("gender")
    public void setGender(GenderIdentifier genderIdentifier) {
        // Takes the enum directly, while getGender writes an int, so reading and writing the
        // gender property use different types.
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
    @JsonProperty("identifier")
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    @JsonProperty("last_latlon")
    public void setLastLatLon(String lastLatLon) {
        this.lastLatLon = lastLatLon;
    }
    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }
    @JsonProperty("reg_latlon")
    public void setRegLatLon(String regLatLon) {
        this.regLatLon = regLatLon;
    }
    @JsonProperty("search_gender")
    public void setSearchGender(SearchGenderIdentifier searchGenderIdentifier) {
        this.searchGenderIdentifier = searchGenderIdentifier;
    }
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }
    @JsonProperty("zip_code")
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    // endregion

}
