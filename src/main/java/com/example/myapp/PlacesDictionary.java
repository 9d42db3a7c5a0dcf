/*
 * Jackson binds the JSON key "places" to an AddressDetailsDto array through the annotated getter
 * and setter, and ignores all other keys; the array reference is stored and returned as given.
 */
package com.example.myapp;

import com.example.myapp.DataServices.DataTransferObjects.AddressDetailsDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlacesDictionary {

    private AddressDetailsDto[] _placesDescriptionMap;

    @JsonProperty("places")
    public AddressDetailsDto[] getPlaces() {
        return _placesDescriptionMap;
    }

    @JsonProperty("places")
    public void setPlaces(AddressDetailsDto[] aPlacesDescriptionMap) {
        this._placesDescriptionMap = aPlacesDescriptionMap;
    }
}
