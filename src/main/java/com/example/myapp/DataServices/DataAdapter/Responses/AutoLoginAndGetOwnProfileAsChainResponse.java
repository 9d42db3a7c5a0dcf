package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keeps only api_key and slug from the response and ignores all other fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoLoginAndGetOwnProfileAsChainResponse extends ResponseBase {
    private String apiKey;
    private String slug;

    @JsonProperty("api_key")
    public String getApiKey() {
        return apiKey;
    }

    @JsonProperty("slug")
    public String getSlug() {
        return slug;
    }

    @JsonProperty("api_key")
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @JsonProperty("slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }
}
