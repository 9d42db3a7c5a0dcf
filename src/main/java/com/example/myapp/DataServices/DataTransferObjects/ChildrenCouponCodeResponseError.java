/*
 * Inner node of a coupon-code error response. It maps the JSON object under "code" to an
 * EndValidationResponseError. JsonCouponCodeResponseError holds it under "children", giving the
 * path children.code.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataAdapter.Responses.EndValidationResponseError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Other keys beside "code" in this node are ignored on reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildrenCouponCodeResponseError implements Serializable {
    private EndValidationResponseError codeCouponCodeResponseError;
    @JsonProperty("code")
    public EndValidationResponseError getCodeCouponCodeResponseError() {
        return codeCouponCodeResponseError;
    }
    @JsonProperty("code")
    public void setCodeCouponCodeResponseError(EndValidationResponseError codeCouponCodeResponseError) {
        this.codeCouponCodeResponseError = codeCouponCodeResponseError;
    }
}
