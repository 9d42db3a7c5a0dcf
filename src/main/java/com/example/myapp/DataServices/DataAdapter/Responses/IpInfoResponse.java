/*
 * Maps a JSON object's "code" and "privacy_policy" keys onto a country code and a privacy policy
 * string, exposed read-only, with unknown keys skipped.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IpInfoResponse extends ResponseBase {
    private String countryCode;
    private String privacyPolicy;

    @JsonProperty("code")
    public String getCountryCode() {
        return countryCode;
    }
    @JsonProperty("privacy_policy")
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
