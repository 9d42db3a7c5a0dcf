/*
 * Outer node of a coupon-code error response. It maps the JSON object under "children" to a
 * ChildrenCouponCodeResponseError, which in turn holds the "code" node.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCouponCodeResponseError implements Serializable {
    /**
     * Stays null when the response has no "children" key, so callers reading children.code must
     * check it first.
     */
    private ChildrenCouponCodeResponseError childrenCouponCodeResponseError;
    @JsonProperty("children")
    public ChildrenCouponCodeResponseError getChildrenCouponCodeResponseError() {
        return childrenCouponCodeResponseError;
    }
    @JsonProperty("children")
    public void setChildrenCouponCodeResponseError(ChildrenCouponCodeResponseError childrenCouponCodeResponseError) {
        this.childrenCouponCodeResponseError = childrenCouponCodeResponseError;
    }
}
