/*
 * Carries login data: a username or email, a password, an identifier and an auth string, plus a
 * type that the constructor requires. Jackson writes the string fields under username, password,
 * identifier, auth and type. The two boolean flags have accessors without a get or is prefix, so
 * default bean detection leaves them out of the JSON. Equality and hashing cover only the four
 * credential fields, so two objects that differ only in type or in the flags are equal.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAuthenticationDto implements Serializable {

    // region Members
    private String usernameOrEmail;
    private String password;
    private String identifier;
    private String auth;
    private String type;
    private boolean useProxyCall;
    private boolean trackLinkedWithEvent;
    // endregion

    // region Constructor
    public UserAuthenticationDto(String type){
        // Goes through setType rather than assigning the field, so anything setType does also
        // happens at construction.
        setType(type);
    }
    // endregion

    // region Overrides

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserAuthenticationDto that = (UserAuthenticationDto) o;
        // Uses Objects.equals, so a field that is null on both sides counts as equal; hashCode
        // hashes the same four fields to stay consistent with this.
        return Objects.equals(usernameOrEmail, that.usernameOrEmail) &&
                Objects.equals(password, that.password) &&
                Objects.equals(identifier, that.identifier) &&
                Objects.equals(auth, that.auth);
    }

    @Override
    public int hashCode() {
        return Objects.hash(usernameOrEmail, password, identifier, auth);
    }
    // endregion

    // region Getters
    @JsonProperty("auth")
    public String getAuth() {
        return auth;
    }
    @JsonProperty("identifier")
    public String getIdentifier() {
        return identifier;
    }
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }
    @JsonProperty("type")
    public String getType() {
        return type;
    }
    @JsonProperty("username")
    public String getUsernameOrEmail() {
        return usernameOrEmail;
    }
    public boolean trackLinkedWithEvent() {return trackLinkedWithEvent;}
    public boolean useProxyCall() {return useProxyCall;}
    // endregion

    // region Setters
    @JsonProperty("auth")
    public void setAuth(String auth) {
        this.auth = auth;
    }
    @JsonProperty("identifier")
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }
    public void setTrackLinkedWithEvent(boolean able){
        this.trackLinkedWithEvent = able;
    }
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
    @JsonProperty("username")
    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }
    // endregion
}
