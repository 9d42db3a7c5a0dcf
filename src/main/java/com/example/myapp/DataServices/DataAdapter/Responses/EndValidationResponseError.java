/*
 * Reads the "errors" key of a reply as a plain string array; the array stays null when the key is
 * absent.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EndValidationResponseError extends ResponseBase
{
    private String[] _errors;

    @JsonProperty("errors")
    public String[] get_errors() { return _errors; }

    @JsonProperty("errors")
    public void set_errors(String[] errors) { this._errors = errors; }
}
