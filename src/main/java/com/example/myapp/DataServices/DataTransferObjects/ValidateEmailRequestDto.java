/*
 * Holds a new and an old e-mail address for a validation request, with value-based equals and
 * hashCode over both.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class ValidateEmailRequestDto implements Serializable
{
    private String mail;
    private String oldMail;

    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ValidateEmailRequestDto that = (ValidateEmailRequestDto) o;
        return Objects.equals(mail, that.mail) && Objects.equals(oldMail, that.oldMail);
    }

    /**
     * The JSON key email binds to the field mail on both the getter and the setter, so the object
     * reads and writes it under that one name.
     */
    @JsonProperty("email")
    public String getMail()
    {
        return mail;
    }
    public String getOldMail()
    {
        return oldMail;
    }
    @Override public int hashCode()
    {
        return Objects.hash(mail, oldMail);
    }
    @JsonProperty("email")
    public void setMail(String mail)
    {
        this.mail = mail;
    }
    @JsonProperty("oldMail")
    public void setOldMail(String oldMail)
    {
        this.oldMail = oldMail;
    }
}
