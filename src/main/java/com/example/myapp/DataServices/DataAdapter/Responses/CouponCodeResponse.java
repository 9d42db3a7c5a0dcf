/*
 * Carries the outcome of a coupon code lookup as read and written by Jackson: each JSON key is
 * bound through a matching pair of annotated getter and setter, and keys the class does not
 * declare are skipped instead of failing deserialization.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataTransferObjects.JsonCouponCodeResponseError;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CouponCodeResponse implements Serializable
{
    private String code;
    private String message;
    /**
     * A primitive int, so a reply without "amount" leaves 0 here, which reads the same as a real
     * zero amount.
     */
    private int amount;
    private Date validFromTime;
    private Date validToTime;
    private JsonCouponCodeResponseError errors;

    @JsonProperty("amount")
    public int getAmount()
    {
        return amount;
    }

    /**
     * The JSON key "from" differs from the field and method names; this getter and
     * setValidFromDate must keep the same key, or reading and writing would use different names.
     */
    @JsonProperty("from")
    public Date getValidFromDate()
    {
        return validFromTime;
    }

    @JsonProperty("to")
    public Date getValidToDate()
    {
        return validToTime;
    }

    @JsonProperty("code")
    public String getCode() { return code; }

    @JsonProperty("errors")
    public JsonCouponCodeResponseError getJsonCouponCodeResponseError() { return errors; }

    @JsonProperty("message")
    public String getMessage() { return message; }

    @JsonProperty("from")
    public void setValidFromDate(Date from) { this.validFromTime = from; }

    @JsonProperty("to")
    public void setValidToDate(Date to) { this.validToTime = to; }

    @JsonProperty("amount")
    public void setAmount(int amount) { this.amount = amount; }

    @JsonProperty("code")
    public void setCode(String code) { this.code = code; }

    @JsonProperty("errors")
    public void setJsonCouponCodeResponseError(JsonCouponCodeResponseError errors) { this.errors = errors; }

    @JsonProperty("message")
    public void setMessage(String message) { this.message = message; }
}
