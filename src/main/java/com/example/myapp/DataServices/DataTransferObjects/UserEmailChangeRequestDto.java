/*
 * Wraps the new address for an email change request, which Jackson writes as email through the
 * underscore-named accessors; the single constructor is the only way to build it.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserEmailChangeRequestDto {

    // region Members
    private String _email;
    // endregion

    // region Constructor
    public UserEmailChangeRequestDto(String email){
        _email = email;
    }
    // endregion

    // region Getters/Setters
    @JsonProperty("email")
    public String get_email() {
        return _email;
    }

    @JsonProperty("email")
    public void set_email(String _email) {
        this._email = _email;
    }
    // endregion
}
