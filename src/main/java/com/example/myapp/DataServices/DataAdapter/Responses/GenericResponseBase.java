/*
 * Base for generic replies: it reads "result" into a success flag and "code" into a result code,
 * plus "message" and "http_code". Only the setters carry JSON keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GenericResponseBase extends ResponseBase
{
    /**
     * One possible "code" value; compare it with getResultCode() using equals, since the result
     * code is a parsed string.
     */
    public final static String CodeErrorInsufficientCredits = "error_insufficient_credits";

    private boolean success;
    /**
     * Starting as empty strings keeps getters from returning null when "message" or "code" is
     * absent, though an explicit JSON null still sets null.
     */
    private String message = new String();
    private String resultCode = new String();
    private int httpCode;

    public int getHttpCode() { return httpCode; }

    public String getMessage() { return message; }

    public String getResultCode() { return this.resultCode; }

    public boolean isSuccess() { return success; }

    @JsonProperty("http_code")
    public void setHttpCode(int theHttpCode) { httpCode = theHttpCode; }

    @JsonProperty("message")
    public void setMessage(String msg) { message = msg; }

    @JsonProperty("code")
    public void setResultCode(String code) { resultCode = code; }

    @JsonProperty("result")
    public void setSuccess(boolean successState) { success = successState; }
}
