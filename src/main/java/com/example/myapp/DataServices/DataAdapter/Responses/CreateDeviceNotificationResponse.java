/*
 * Binds a JSON reply with the keys "created_at", "token" and "type" onto plain fields, skipping
 * unknown keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CreateDeviceNotificationResponse extends ResponseBase
{
    /**
     * Kept as the raw "created_at" text; no date parsing happens here, so callers must parse it
     * themselves.
     */
    private String _createdAtString;
    private String _token;
    /**
     * Defaults to 0 when "type" is absent.
     */
    private int _type;

    @JsonProperty("created_at")
    public String getCreatedAtString() { return _createdAtString; }

    @JsonProperty("token")
    public String getToken() { return _token; }

    @JsonProperty("type")
    public int getType() { return _type; }

    @JsonProperty("created_at")
    public void setCreatedAtString(String createdAtString) { _createdAtString = createdAtString; }

    @JsonProperty("token")
    public void setToken(String token) { _token = token; }

    @JsonProperty("type")
    public void setType(int type) { _type = type; }
}
