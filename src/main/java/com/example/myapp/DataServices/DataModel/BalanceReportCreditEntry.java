/*
 * Holds one credit entry of a balance report: amount, client, info text, key, reference name and
 * creation date. Jackson fills it through the annotated setters, and the creation date is parsed
 * by CustomDateParser.
 */
package com.example.myapp.DataServices.DataModel;

import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.CustomDateParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BalanceReportCreditEntry implements Serializable{
    private String _referenceName,
            _info,
            _key,
            _client;
    private Date _createdAt;
    private int _amount;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public BalanceReportCreditEntry(){}



    @JsonProperty("amount")
    public int getAmount() {
        return _amount;
    }

    @JsonProperty("client")
    public String getClient() {
        return _client;
    }

    @JsonProperty("created_at")
    @JsonSerialize(as = Date.class)
    public Date getCreatedAt() {
        return _createdAt;
    }

    @JsonProperty("info")
    public String getInfo() {
        // Turns a missing info into "", so callers can use the text without a null check. Writing
        // the object out also emits "" rather than null.
        return _info != null ? _info : "";
    }

    @JsonProperty("key")
    public String getKey() {
        return _key;
    }

    @JsonProperty("reference")
    public String getReferenceName() {
        return _referenceName;
    }

    @JsonProperty("amount")
    public void setAmount(int amount) {
        this._amount = amount;
    }

    @JsonProperty("client")
    public void setClient(String client) {
        this._client = client;
    }

    /**
     * The custom parser applies only when reading. Writing goes through the getter, which uses
     * whatever Date handling the mapper has.
     */
    @JsonDeserialize(using = CustomDateParser.class)
    @JsonProperty("created_at")
    public void setCreatedAt(Date createdAt) {
        this._createdAt = createdAt;
    }

    @JsonProperty("info")
    public void setInfo(String info) {
        this._info = info;
    }

    @JsonProperty("key")
    public void setKey(String key) {
        this._key = key;
    }

    @JsonProperty("reference")
    public void setReferenceName(String referenceName) {
        this._referenceName = referenceName;
    }
}
