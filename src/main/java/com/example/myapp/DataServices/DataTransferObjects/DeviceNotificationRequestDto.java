/*
 * Carries a device token for notification registration, written as "token" together with a numeric
 * "type".
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DeviceNotificationRequestDto implements Serializable {
    private String token;
    private int type;

    public DeviceNotificationRequestDto() {
        // The type is set to 2 here and has no setter, so every instance writes type 2.
        this.type = 2;
    }
    @JsonProperty("token")
    public String getToken() {
        return token;
    }
    @JsonProperty("type")
    public int getType() {
        return type;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
