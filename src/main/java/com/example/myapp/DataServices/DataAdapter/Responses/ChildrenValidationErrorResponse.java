/*
 * Collects validation errors keyed by the JSON field that failed, one EndValidationResponseError
 * per field, such as city, email, password or zip code. Jackson fills the fields through the
 * annotated setters and writes them back through the getters. Each getter carries the same JSON
 * key as its setter, so reading and writing use one name per field. A field whose key is missing
 * from the response stays null.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys in the response that have no matching property here are skipped instead of making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildrenValidationErrorResponse extends ResponseBase
{
    /**
     * Each field stays null unless the response carries its key, so null means the response
     * reported nothing for that field.
     */
    private EndValidationResponseError _cityError;
    private EndValidationResponseError _countryError;
    private EndValidationResponseError _dateOfBirthError;
    private EndValidationResponseError _emailError;
    private EndValidationResponseError _genderError;
    private EndValidationResponseError _googlePlaceIdError;
    private EndValidationResponseError _lastLatLonError;
    private EndValidationResponseError _passwordError;
    private EndValidationResponseError _regLatLonError;
    private EndValidationResponseError _searchGenderError;
    private EndValidationResponseError _usernameError;
    private EndValidationResponseError _zipCodeError;

    @JsonProperty("city")
    public EndValidationResponseError getCityError()
    {
        return _cityError;
    }

    @JsonProperty("country")
    public EndValidationResponseError getCountryError()
    {
        return _countryError;
    }

    /**
     * The JSON key is "dob", not the Java property name, so renaming the getter in Java does not
     * change the JSON name.
     */
    @JsonProperty("dob")
    public EndValidationResponseError getDateOfBirthError()
    {
        return _dateOfBirthError;
    }

    @JsonProperty("email")
    public EndValidationResponseError getEmailError()
    {
        return _emailError;
    }

    @JsonProperty("gender")
    public EndValidationResponseError getGenderError()
    {
        return _genderError;
    }

    /**
     * Snake_case keys such as "google_place_id", "last_latlon" and "reg_latlon" are spelled out
     * because they differ from the Java property names.
     */
    @JsonProperty("google_place_id")
    public EndValidationResponseError getGooglePlaceIdError()
    {
        return _googlePlaceIdError;
    }

    @JsonProperty("last_latlon")
    public EndValidationResponseError getLastLatLonError()
    {
        return _lastLatLonError;
    }

    @JsonProperty("password")
    public EndValidationResponseError getPasswordError()
    {
        return _passwordError;
    }

    @JsonProperty("reg_latlon")
    public EndValidationResponseError getRegLatLonError()
    {
        return _regLatLonError;
    }

    @JsonProperty("search_gender")
    public EndValidationResponseError getSearchGenderError()
    {
        return _searchGenderError;
    }

    @JsonProperty("username")
    public EndValidationResponseError getUsernameError()
    {
        return _usernameError;
    }

    @JsonProperty("zip_code")
    public EndValidationResponseError getZipCodeError()
    {
        return _zipCodeError;
    }

    /**
     * The setters repeat the getters' keys. If only one annotation of a pair is edited, reading
     * and writing use different JSON names for the same field.
     */
    @JsonProperty("city")
    public void setCityError(EndValidationResponseError cityError)
    {
        _cityError = cityError;
    }

    @JsonProperty("country")
    public void setCountryError(EndValidationResponseError countryError)
    {
        _countryError = countryError;
    }

    @JsonProperty("dob")
    public void setDateOfBirthError(EndValidationResponseError dateOfBirthError)
    {
        _dateOfBirthError = dateOfBirthError;
    }

    @JsonProperty("email")
    public void setEmailError(EndValidationResponseError emailError)
    {
        _emailError = emailError;
    }

    @JsonProperty("gender")
    public void setGenderError(EndValidationResponseError genderError)
    {
        _genderError = genderError;
    }

    @JsonProperty("google_place_id")
    public void setGooglePlaceIdError(EndValidationResponseError googlePlaceIdError)
    {
        _googlePlaceIdError = googlePlaceIdError;
    }

    @JsonProperty("last_latlon")
    public void setLastLatLonError(EndValidationResponseError lastLatLonError)
    {
        _lastLatLonError = lastLatLonError;
    }

    @JsonProperty("password")
    public void setPasswordError(EndValidationResponseError passwordError)
    {
        _passwordError = passwordError;
    }

    @JsonProperty("reg_latlon")
    public void setRegLatLonError(EndValidationResponseError regLatLonError)
    {
        _regLatLonError = regLatLonError;
    }

    @JsonProperty("search_gender")
    public void setSearchGenderError(EndValidationResponseError searchGenderError)
    {
        _searchGenderError = searchGenderError;
    }

    @JsonProperty("username")
    public void setUsernameError(EndValidationResponseError usernameError)
    {
        _usernameError = usernameError;
    }

    @JsonProperty("zip_code")
    public void setZipCodeError(EndValidationResponseError zipCodeError)
    {
        _zipCodeError = zipCodeError;
    }
}
