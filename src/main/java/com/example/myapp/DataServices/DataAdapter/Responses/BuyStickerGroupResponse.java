/*
 * Holds the reply to a sticker group purchase as Jackson maps it from the keys code, group and
 * message, with unknown keys ignored. The class is also Serializable.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyStickerGroupResponse extends ResponseBase implements Serializable {
    private String              group;
    /**
     * Left at 0 when the reply has no code key.
     */
    private int                 code;
    private String              message;

    public BuyStickerGroupResponse() { }

    @JsonProperty("code")
    public int getCode() {
        return code;
    }
    @JsonProperty("group")
    public String getGroup() {
        return group;
    }
    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("code")
    public void setCode(int code) {
        this.code = code;
    }
    @JsonProperty("group")
    public void setGroup(String group) {
        this.group = group;
    }
    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }
}
