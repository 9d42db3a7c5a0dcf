/*
 * Request body that wraps attribute DTOs under the JSON "attributes" key; the constructor puts its
 * single argument into a one-element array, so each instance carries one DTO unless the setter
 * replaces the array.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BrazeTrackDto {
    private BrazeAttributesDto[] attributesDto;

    public BrazeTrackDto(final BrazeAttributesDto sendDto)
    {
        this.attributesDto = new BrazeAttributesDto[1];
        this.attributesDto[0] = sendDto;
    }

    @JsonProperty("attributes")
    public BrazeAttributesDto[] getAttributesDto()
    {
        return this.attributesDto;
    }
    @JsonProperty("attributes")
    public void setAttributesDto(final BrazeAttributesDto[] attributesDto)
    {
        this.attributesDto = attributesDto;
    }
}
