package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Keeps only api_key and slug from the response and ignores all other fields. The chain reply is
 * the map of its steps, each {"status": int, "data": {...}}: api_key comes from the authenticate
 * step that succeeded (none when the restored key itself worked), slug from the profile step that
 * succeeded.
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

    /**
     * One step of the chain reply, named as AppConfigService.autoLoginAndGetOwnProfileAsChain names it
     * ("authenticate_with_...", "get_profile_with_..."). Steps without status 200 are skipped.
     */
    @JsonAnySetter
    public void setStep(String stepName, JsonNode step) {
        if (stepName == null || step == null || step.path("status").asInt() != 200) {
            return;
        }
        JsonNode data = step.path("data");
        if (stepName.startsWith("authenticate_") && data.path("api_key").isTextual()) {
            setApiKey(data.path("api_key").asText());
        } else if (stepName.startsWith("get_profile_") && data.path("slug").isTextual()) {
            setSlug(data.path("slug").asText());
        }
    }
}
