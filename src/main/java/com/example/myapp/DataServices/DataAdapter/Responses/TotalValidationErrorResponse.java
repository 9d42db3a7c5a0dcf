/*
 * Wraps the "children" part of a validation error body in a ChildrenValidationErrorResponse.
 * Jackson reaches it through an annotated getter and setter whose method names differ from the
 * key.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TotalValidationErrorResponse {
    /**
     * Remains null when the error body has no "children" key.
     */
    ChildrenValidationErrorResponse _childrenValidationResponse;


    @JsonProperty("children")
    public ChildrenValidationErrorResponse get_child_error_response() {
        return _childrenValidationResponse;
    }

    @JsonProperty("children")
    public void set_error_child_response(ChildrenValidationErrorResponse errorResponse) {
        this._childrenValidationResponse = errorResponse;
    }
}
