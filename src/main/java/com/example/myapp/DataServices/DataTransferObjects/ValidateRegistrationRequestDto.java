/*
 * Collects registration input (account data, gender choices, date of birth, location and client
 * name) and maps it to and from JSON keys set by JsonProperty on each accessor. Gender fields are
 * held as enum values but exposed as int ordinals, and the date of birth arrives as a Date but is
 * stored as a yyyy-MM-dd string, so the read and write sides of those keys use different types.
 * Unknown JSON keys are skipped when reading, and equals and hashCode both cover all thirteen
 * fields.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import app.util.AppUtils;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * ignoreUnknown lets Jackson read input that carries extra keys without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateRegistrationRequestDto implements Serializable
{
    // REGISTRATION
    private String                  username;
    private String                  email;
    private String                  password;
    private GenderIdentifier        gender;
    private SearchGenderIdentifier  searchGender;
    private String                  dateOfBirth; //DOB

    //LOCATION
    private String                  googlePlaceId;
    private String                  country;
    private String                  city;
    private String                  zipCode;
    private String                  regLatLon; // reg_latlon
    private String                  lastLatLon;
    //CLIENT
    private String                  client = "android";

    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ValidateRegistrationRequestDto that = (ValidateRegistrationRequestDto) o;

        // Enum fields are compared with ==, which suffices because each enum constant is a single
        // instance; all other fields use Objects.equals.
        return Objects.equals(username, that.username) &&
                Objects.equals(email, that.email) &&
                Objects.equals(password, that.password) &&
                Objects.equals(dateOfBirth, that.dateOfBirth) &&
                gender == that.gender &&
                searchGender == that.searchGender &&
                Objects.equals(googlePlaceId, that.googlePlaceId) &&
                Objects.equals(country, that.country) &&
                Objects.equals(city, that.city) &&
                Objects.equals(zipCode, that.zipCode) &&
                Objects.equals(regLatLon, that.regLatLon) &&
                Objects.equals(lastLatLon, that.lastLatLon) &&
                Objects.equals(client, that.client);
    }

    /**
     * Compares a Date with the stored string by formatting it with pattern yyyy-MM-dd and testing
     * string equality, so only the day as that formatter renders it matters. A null argument
     * matches only when no date of birth is stored.
     */
    public boolean equalsDateOfBirth(Date compareTo)
    {
        if(compareTo != null)
        {
            String compareToAsString = AppUtils.formatDateInBerlin(compareTo, "yyyy-MM-dd");
            return compareToAsString.equals(this.dateOfBirth);
        }
        else
        {
            if(this.dateOfBirth == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }



    @JsonProperty("city")
    public String getCity()
    {
        return city;
    }
    /**
     * Returns android unless setClient has replaced it, since the field starts with that value.
     */
    @JsonProperty("client")
    public String getClient()
    {
        return client;
    }
    @JsonProperty("country")
    public String getCountry()
    {
        return country;
    }
    @JsonProperty("dob")
    public String getDateOfBirth()
    {
        return dateOfBirth;
    }


    /**
     * Sends the enum's ordinal, such as 0 for its first constant, or -1 when no gender is set, so
     * the order of the enum's constants defines the numbers clients see.
     */
    @JsonProperty("gender")
    public Integer getGender()
    {
        return ((gender != null) ? gender.ordinal() : -1);
    }
    @JsonProperty("google_place_id")
    public String getGooglePlaceId()
    {
        return googlePlaceId;
    }
    @JsonProperty("last_latlon")
    public String getLastLatLon()
    {
        return lastLatLon;
    }
    @JsonProperty("email")
    public String getMail()
    {
        return email;
    }
    @JsonProperty("password")
    public String getPassword()
    {
        return password;
    }
    @JsonProperty("reg_latlon")
    public String getRegLatLon()
    {
        return regLatLon;
    }
    /**
     * Same mapping as getGender: the ordinal of the set value, or -1 when it is null.
     */
    @JsonProperty("search_gender")
    public Integer getSearchGender()
    {
        return ((searchGender != null) ? searchGender.ordinal() : -1);
    }
    @JsonProperty("username")
    public String getUsername()
    {
        return username;
    }
    @JsonProperty("zip_code")
    public String getZipCode()
    {
        return zipCode;
    }
    /**
     * Hashes the same thirteen fields that equals compares, so equal requests get equal hash
     * codes.
     */
    @Override public int hashCode()
    {
        return Objects.hash(username, email, password, dateOfBirth, gender, searchGender, googlePlaceId, country, city, zipCode,
                regLatLon, lastLatLon, client);
    }


    @JsonProperty("city")
    public void setCity(String city)
    {
        this.city = city;
    }
    @JsonProperty("client")
    public void setClient(String client)
    {
        this.client = client;
    }
    @JsonProperty("country")
    public void setCountry(String country)
    {
        this.country = country;
    }
    /**
     * The JSON dob value is read as a Date and stored only in its yyyy-MM-dd string form, so the
     * getter returns a string while this setter takes a Date.
     */
    @JsonProperty("dob")
    public void setDateOfBirth(Date dob)
    {
        String dateString = AppUtils.formatDateInBerlin(dob, "yyyy-MM-dd");
        dateOfBirth = dateString;
    }
    /**
     * Takes the enum itself, while getGender returns its ordinal.
     */
    @JsonProperty("gender")
    public void setGender(GenderIdentifier gender)
    {
        this.gender = gender;
    }
    @JsonProperty("google_place_id")
    public void setGooglePlaceId(String googlePlaceId)
    {
        this.googlePlaceId = googlePlaceId;
    }
    @JsonProperty("last_latlon")
    public void setLastLatLon(String lastLatLon)
    {
        this.lastLatLon = lastLatLon;
    }
    @JsonProperty("email")
    public void setMail(String mail)
    {
        this.email = mail;
    }
    @JsonProperty("password")
    public void setPassword(String password)
    {
        this.password = password;
    }
    @JsonProperty("reg_latlon")
    public void setRegLatLon(String regLatLon)
    {
        this.regLatLon = regLatLon;
    }
    @JsonProperty("search_gender")
    public void setSearchGender(SearchGenderIdentifier searchGender)
    {
        this.searchGender = searchGender;
    }
    @JsonProperty("username")
    public void setUsername(String username)
    {
        this.username = username;
    }
    @JsonProperty("zip_code")
    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }
}
