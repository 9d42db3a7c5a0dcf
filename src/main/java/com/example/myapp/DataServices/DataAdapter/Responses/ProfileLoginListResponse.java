/*
 * Describes one login entry of a profile: its type, an identifier and the time it was created. The
 * creation time is parsed with CustomDateParser when read from JSON and written back as a Date,
 * while type and identifier map to their same-named keys. Unknown keys are ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.CustomDateParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileLoginListResponse extends ResponseBase {
    private String type;
    private Date createTime;
    private String identifier;

    public ProfileLoginListResponse() {
    }

    @JsonProperty("createTime")
    @JsonSerialize(as = Date.class)
    public Date getCreateTime() {
        return this.createTime;
    }

    @JsonProperty("identifier")
    public String getIdentifier() {
        return this.identifier;
    }

    @JsonProperty("type")
    public String getType() {
        return this.type;
    }

    @JsonProperty("createTime")
    @JsonDeserialize(
            using = CustomDateParser.class
    )
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @JsonProperty("identifier")
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Bound to the "type" key and stores into the type field, which getType returns.
     */
    @JsonProperty("type")
    public void setOffset(String type) {
        this.type = type;
    }
}
