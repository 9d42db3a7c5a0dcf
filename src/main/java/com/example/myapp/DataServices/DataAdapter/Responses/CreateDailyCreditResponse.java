/*
 * Holds the reply with the time of the last daily credit and a message, on top of whatever
 * ResponseBase binds, ignoring unknown keys.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.CustomDateParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateDailyCreditResponse extends ResponseBase implements Serializable
{
    private Date last_daily_credits;
    private String message;

    @JsonProperty("last_daily_credits")
    @JsonSerialize(as = Date.class)
    public Date getLast_daily_credits() {
        return last_daily_credits;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    /**
     * Incoming "last_daily_credits" values go through CustomDateParser instead of Jackson's
     * default date handling, while the getter has no custom serializer, so written output uses the
     * mapper's default Date format.
     */
    @JsonProperty("last_daily_credits")
    @JsonDeserialize(using=CustomDateParser.class)
    public void setLast_daily_credits(Date dailyCreditsDate) {
        this.last_daily_credits = dailyCreditsDate;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }
}
