/*
 * Wraps the new password for a password change request, which Jackson writes as password. The
 * value comes from the single constructor and can be replaced through setPassword. Equality and
 * hashing depend on the password alone, so two requests with the same password, or with null in
 * both, are equal. Serializable lets it pass through Java serialization.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class UserPasswordChangeRequestDto implements Serializable {

    // region Members
    private String _password;
    // endregion

    // region Constructor
    public UserPasswordChangeRequestDto(String password) {
        _password = password;
    }
    // endregion

    // region Overrides (equals, hashcode)

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserPasswordChangeRequestDto that = (UserPasswordChangeRequestDto) o;
        return Objects.equals(_password, that._password);
    }

    @Override
    public int hashCode() {

        return Objects.hash(_password);
    }
    // endregion

    // region Getters
    @JsonProperty("password")
    public String getPassword() {
        return _password;
    }
    // endregion

    // region Setters
    @JsonProperty("password")
    public void setPassword(String _password) {
        this._password = _password;
    }
    // endregion
}
