/*
 * Binds a reply listing user profiles together with an eye-catcher flag, price and size, each
 * under its own snake_case JSON key.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EyecatcherListResponse extends ResponseBase
{
    private boolean _isEyecatcher;
    private int _eyecatcherPrice;
    private int _eyecatcherSize;

    /**
     * Filled from the JSON "list" key; it stays null when that key is absent, so check before
     * iterating.
     */
    private UserProfile[] userProfiles;

    @JsonProperty("eye_catcher_price")
    public int getEyecatcherPrice() { return this._eyecatcherPrice; }

    @JsonProperty("eye_catcher_size")
    public int getEyecatcherSize() { return this._eyecatcherSize; }

    /**
     * Bound through the explicit "is_eye_catcher" key; when their keys are missing, the flag
     * defaults to false and the int price and size to 0.
     */
    @JsonProperty("is_eye_catcher")
    public boolean getIsEyecatcher() { return this._isEyecatcher; }

    @JsonProperty("list")
    public UserProfile[] getList() { return userProfiles; }

    @JsonProperty("eye_catcher_price")
    public void setEyecatcherPrice(int price) { this._eyecatcherPrice = price; }

    @JsonProperty("eye_catcher_size")
    public void setEyecatcherSize(int size) { this._eyecatcherSize = size; }

    @JsonProperty("is_eye_catcher")
    public void setIsEyecatcher(boolean isEyecatcher) { this._isEyecatcher = isEyecatcher; }

    @JsonProperty("list")
    public void setList(UserProfile[] userProfile) { userProfiles = userProfile; }
}
