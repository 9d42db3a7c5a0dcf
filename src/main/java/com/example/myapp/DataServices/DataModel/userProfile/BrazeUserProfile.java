/*
 * Serializable user entry whose only mapped field is the JSON "custom_attributes" object, read and
 * written as a BrazeAttributesDto through the paired annotated getter and setter; unknown JSON
 * fields are skipped on read.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import com.example.myapp.DataServices.DataTransferObjects.BrazeAttributesDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BrazeUserProfile implements Serializable {

    private BrazeAttributesDto attributesDto;

    @JsonProperty("custom_attributes")
    public void setAttributesDto(final BrazeAttributesDto attributesDto)
    {
        this.attributesDto = attributesDto;
    }
    @JsonProperty("custom_attributes")
    public BrazeAttributesDto getAttributesDto()
    {
        return this.attributesDto;
    }
}
