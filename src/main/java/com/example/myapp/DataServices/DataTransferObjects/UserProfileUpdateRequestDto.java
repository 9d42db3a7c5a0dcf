/*
 * Carries the profile fields a user can change, as plain strings plus an int gender, with getters
 * and setters that read and write them directly. equals and hashCode both cover all nine fields,
 * so two requests with the same values compare equal and hash alike, which keeps them usable as
 * set members or map keys. A date of birth can be set either as a ready string or as a Date, which
 * is first turned into a yyyy-MM-dd string.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import app.util.AppUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class UserProfileUpdateRequestDto implements Serializable
{
    private String  slogan;
    private String  regLatLon;
    private String  googlePlaceID;
    private String  zip_code;
    private String  city;
    private String  country;
    private String  description;
    private String  dob;
    /**
     * Starts at -1 and keeps that value until setGender is called; unlike the string fields it can
     * never be null.
     */
    private int     gender = -1;

    /**
     * Compares the int gender first, then each string with Objects.equals, which counts two nulls
     * as equal.
     */
    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        UserProfileUpdateRequestDto that = (UserProfileUpdateRequestDto) o;
        return gender == that.gender &&
                Objects.equals(slogan, that.slogan) &&
                Objects.equals(regLatLon, that.regLatLon) &&
                Objects.equals(googlePlaceID, that.googlePlaceID) &&
                Objects.equals(zip_code, that.zip_code) &&
                Objects.equals(city, that.city) &&
                Objects.equals(country, that.country) &&
                Objects.equals(description, that.description) &&
                Objects.equals(dob, that.dob);
    }
    public String getCity()
    {
        return city;
    }
    public String getCountry()
    {
        return country;
    }
    public String getDescription()
    {
        return description;
    }
    public String getDob()
    {
        return dob;
    }
    public int getGender()
    {
        return gender;
    }
    public String getGooglePlaceID()
    {
        return googlePlaceID;
    }
    public String getRegLatLon()
    {
        return regLatLon;
    }
    public String getSlogan()
    {
        return slogan;
    }
    public String getZipCode()
    {
        return zip_code;
    }
    @Override public int hashCode()
    {
        return Objects.hash(slogan, regLatLon, googlePlaceID, zip_code, city, country, description, dob, gender);
    }
    public void setCity(String city)
    {
        this.city = city;
    }
    public void setCountry(String country)
    {
        this.country = country;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public void setDob(String dob)
    {
        this.dob = dob;
    }
    /**
     * Formats the Date with the pattern yyyy-MM-dd through AppUtils.formatDateInBerlin and passes
     * the result to the String overload, so both overloads end in the same field.
     */
    public void setDob(Date dob)
    {
        String dateString = AppUtils.formatDateInBerlin(dob, "yyyy-MM-dd");
        this.setDob(dateString);
    }
    public void setGender(int gender)
    {
        this.gender = gender;
    }
    public void setGooglePlaceID(String googlePlaceID)
    {
        this.googlePlaceID = googlePlaceID;
    }
    public void setRegLatLon(String regLatLon)
    {
        this.regLatLon = regLatLon;
    }
    public void setSlogan(String slogan)
    {
        this.slogan = slogan;
    }
    public void setZipCode(String zip_code)
    {
        this.zip_code = zip_code;
    }
}
