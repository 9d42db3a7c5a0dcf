/*
 * Result of a registration call: an API key read from "api_key" and a slug read from "slug", with
 * unknown keys ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResult extends ResponseBase {
    private String apikey;
    /**
     * Starts empty rather than null, so getSlug returns "" when the response leaves out the slug
     * key.
     */
    private String slug = "";

    public RegisterResult() {
    }

    @JsonProperty("api_key")
    public String getApikey() {
        return apikey;
    }
    @JsonProperty("slug")
    public String getSlug(){
        return slug;
    }

    @JsonProperty("api_key")
    public void setApikey(String val) {
        apikey = val;
    }
    @JsonProperty("slug")
    public void setSlug(String slug){this.slug = slug;}
}
