/*
 * Holds one resolved address (place id, coordinates, postcode, city, country name and code) that
 * Jackson reads and writes under the JSON names set on each getter and setter pair. Country codes
 * are normalised on the way in, and an extra hit flag lives only in memory.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AddressDetailsDto implements Serializable {
    private String googlePlaceId;
    private double latitude;
    private double longitude;
    private String postcode;
    private String city;
    private String countryName;
    private String countryCode;
    private transient boolean exactHit;
    public AddressDetailsDto() {
        // Coordinates start at Double.MAX_VALUE rather than 0.0. This lets a caller tell an
        // address whose latitude and longitude were never set apart from a real point at 0,0.
        latitude = longitude = Double.MAX_VALUE;
    }

    @JsonProperty("placeID")
    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    @JsonProperty("postcode")
    public String getPostcode() {
        return postcode;
    }

    @JsonProperty("city")
    public String getCity() {
        return city;
    }

    @JsonProperty("country")
    public String getCountryName() {
        return countryName;
    }

    @JsonProperty("countrycode")
    public String getCountryCode() {
        return countryCode;
    }

    public boolean isExactHit() {
        return exactHit;
    }

    @JsonProperty("latitude")
    public double getLatitude() {
        return latitude;
    }

    @JsonProperty("longitude")
    public double getLongitude() {
        return longitude;
    }

    @JsonProperty("placeID")
    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    @JsonProperty("postcode")
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    @JsonProperty("city")
    public void setCity(String city) {
        this.city = city;
    }

    @JsonProperty("country")
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @JsonProperty("countrycode")
    public void setCountryCode(String countryCode) {
        // The literal comes first, so a null code is stored as null without a
        // NullPointerException. "GB" is stored as "UK", and getCountryCode then returns "UK".
        // Every other value is kept unchanged.
        if ("GB".equals(countryCode)) {
            this.countryCode = "UK";
        } else {
            this.countryCode = countryCode;
        }
    }

    public void setExactHit(boolean exactHit) {
        this.exactHit = exactHit;
    }

    @JsonProperty("latitude")
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @JsonProperty("longitude")
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
