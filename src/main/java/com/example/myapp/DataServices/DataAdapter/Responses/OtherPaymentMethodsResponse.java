/*
 * Wraps a single string read from and written to the "url" JSON key through getURL and setURL,
 * with unknown keys ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherPaymentMethodsResponse extends ResponseBase {
    private String _url;

    public OtherPaymentMethodsResponse() {
    }

    @JsonProperty("url")
    public String getURL() {
        return _url;
    }

    @JsonProperty("url")
    public void setURL(String url) {
        _url = url;
    }
}
