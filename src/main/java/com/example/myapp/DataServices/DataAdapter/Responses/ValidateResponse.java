/*
 * Holds the reply to a validation request. The "invalid", "conflict" and "valid" sections are kept
 * as raw JsonNode trees for callers to inspect. The "errors" section is decoded into a
 * TotalValidationErrorResponse.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateResponse extends GenericResponseBase {
    /**
     * Reached under the "errors" key through the annotated accessors below, not by this field's
     * own name.
     */
    public TotalValidationErrorResponse _totalValidationResponse;

    @JsonProperty("invalid")
    public JsonNode invalid;

    @JsonProperty("conflict")
    public JsonNode conflict;

    @JsonProperty("valid")
    public JsonNode valid;


    @JsonProperty("errors")
    public TotalValidationErrorResponse get_error_response() {
        return _totalValidationResponse;
    }

    @JsonProperty("errors")
    public void set_error_response(TotalValidationErrorResponse errorResponse) {
        this._totalValidationResponse = errorResponse;
    }
}
