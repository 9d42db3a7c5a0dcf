/*
 * Holds an email and password pair for registering a profile by email, which Jackson writes as
 * email and password. Both values come from the constructor and can be replaced by the setters.
 * Equality and hashing compare both fields with the null-tolerant Objects.equals and Objects.hash,
 * so two instances with null emails and equal passwords count as equal. Implementing Serializable
 * lets the pair go through Java serialization.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class RegisterProfileEmailRequestDto implements Serializable {

    // region Members
    private String _email;
    private String _password;
    // endregion

    // region Constructor
    public RegisterProfileEmailRequestDto(String email, String password) {
        _email = email;
        _password = password;
    }
    // endregion

    // region Overrides

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegisterProfileEmailRequestDto that = (RegisterProfileEmailRequestDto) o;
        return Objects.equals(_email, that._email) &&
                Objects.equals(_password, that._password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_email, _password);
    }
    // endregion

    // region Getters

    @JsonProperty("email")
    public String getEmail() {
        return _email;
    }
    @JsonProperty("password")
    public String getPassword() {
        return _password;
    }
    // endregion

    // region Setters
    @JsonProperty("email")
    public void setEmail(String email) {
        _email = email;
    }
    @JsonProperty("password")
    public void setPassword(String password) {
        _password = password;
    }
    // endregion
}
