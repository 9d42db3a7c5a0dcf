/*
 * Wraps a single flag, written by Jackson as useForProfile, that says whether an image should be
 * the profile image; it defaults to false, so the no-argument constructor produces a false
 * request.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SetImageAsProfileRequestDto {

    private boolean _useForProfile = false;

    public SetImageAsProfileRequestDto(){}

    public SetImageAsProfileRequestDto(boolean action){
        setUseForProfile(action);
    }

    @JsonProperty("useForProfile")
    public boolean isUseForProfile() {
        return _useForProfile;
    }

    @JsonProperty("useForProfile")
    public void setUseForProfile(boolean useForProfile) {
        _useForProfile = useForProfile;
    }

}
