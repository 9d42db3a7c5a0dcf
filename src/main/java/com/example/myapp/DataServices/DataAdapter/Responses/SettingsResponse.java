/*
 * Holds a user's search and notification settings: search intention and gender as numeric codes,
 * an age range, radar and auto-unlock flags and four email notification flags. Setters store the
 * raw JSON values, clamping only the age range, while getters turn the intention and gender codes
 * into enum constants by position and return null when a code is negative. The copy constructor
 * duplicates every field, so a caller can edit a copy while keeping the original.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.IntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LeaIntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsResponse extends ResponseBase {

    /**
     * -1 marks an unset code; the enum getters return null for it.
     */
    private int search_intention = -1;
    private int search_gender = -1;
    private int search_age_from;
    private int search_age_to;
    private boolean search_radar;
    private boolean auto_unlock_images;
    private boolean notification_email_daily;
    private boolean notification_email_message;
    private boolean notification_email_bookmark;
    private boolean notification_email_visit;

    public SettingsResponse() {
    }

    /**
     * Copies all ten fields; a null source leaves the defaults, so intention and gender stay -1
     * and every other value is 0 or false.
     */
    public SettingsResponse(SettingsResponse sourceSettings){
        if (sourceSettings != null){
            search_intention = sourceSettings.search_intention;
            search_gender = sourceSettings.search_gender;
            search_age_from = sourceSettings.search_age_from;
            search_age_to = sourceSettings.search_age_to;
            search_radar = sourceSettings.search_radar;
            auto_unlock_images = sourceSettings.auto_unlock_images;
            notification_email_daily = sourceSettings.notification_email_daily;
            notification_email_message = sourceSettings.notification_email_message;
            notification_email_bookmark = sourceSettings.notification_email_bookmark;
            notification_email_visit = sourceSettings.notification_email_visit;
        }
    }

    /**
     * Maps the stored code to a LeaIntentionIdentifier by position, for example code 2 gives
     * values()[2], so the code must be below the number of constants.
     */
    @JsonProperty("search_intention")
    public LeaIntentionIdentifier getLeaSearch_intention() {
        return search_intention >= 0 ? LeaIntentionIdentifier.values()[search_intention] : null;
    }

    @JsonProperty("search_age_from")
    public int getSearch_age_from() {
        return search_age_from;
    }

    @JsonProperty("search_age_to")
    public int getSearch_age_to() {
        return search_age_to;
    }

    /**
     * Uses the same by-position mapping as the intention getter, here for SearchGenderIdentifier,
     * and returns null for a negative code.
     */
    @JsonProperty("search_gender")
    public SearchGenderIdentifier getSearch_gender() {
        return search_gender >= 0 ? SearchGenderIdentifier.values()[search_gender] : null;
    }

    /**
     * Reads the same code as an IntentionIdentifier, but a code equal to or above values().length
     * falls back to NotStated instead of indexing past the end. It is serialized under
     * "wrong_search_intention", so it does not clash with the "search_intention" getter.
     */
    @JsonProperty("wrong_search_intention")
    public IntentionIdentifier getSearch_intention() {
        return search_intention >= 0 ? IntentionIdentifier.values().length > search_intention ? IntentionIdentifier.values()[search_intention] : IntentionIdentifier.NotStated : null;
    }

    @JsonProperty("notification_email_bookmark")
    public boolean isNotification_email_bookmark() {
        return notification_email_bookmark;
    }

    @JsonProperty("notification_email_daily")
    public boolean isNotification_email_daily() {
        return notification_email_daily;
    }

    @JsonProperty("notification_email_message")
    public boolean isNotification_email_message() {
        return notification_email_message;
    }

    @JsonProperty("notification_email_visit")
    public boolean isNotification_email_visit() {
        return notification_email_visit;
    }

    @JsonProperty("search_radar")
    public boolean isSearch_radar() {
        return search_radar;
    }

    /**
     * Bound to the "auto_unlock_images" key in both directions, together with
     * setRedeemCreditsAutomatically.
     */
    @JsonProperty("auto_unlock_images")
    public boolean redeemCreditsAutomatically() {
        return auto_unlock_images;
    }

    @JsonProperty("notification_email_bookmark")
    public void setNotification_email_bookmark(boolean notification_email_bookmark) {
        this.notification_email_bookmark = notification_email_bookmark;
    }

    @JsonProperty("notification_email_daily")
    public void setNotification_email_daily(boolean notification_email_daily) {
        this.notification_email_daily = notification_email_daily;
    }

    @JsonProperty("notification_email_message")
    public void setNotification_email_message(boolean notification_email_message) {
        this.notification_email_message = notification_email_message;
    }

    @JsonProperty("notification_email_visit")
    public void setNotification_email_visit(boolean notification_email_visit) {
        this.notification_email_visit = notification_email_visit;
    }

    @JsonProperty("auto_unlock_images")
    public void setRedeemCreditsAutomatically(boolean auto_unlock_images) {
        this.auto_unlock_images = auto_unlock_images;
    }

    @JsonProperty("search_age_from")
    public void setSearch_age_from(int search_age_from) {
        // Raises any age below 18 to 18, for example 16 is stored as 18 while 25 stays 25; the
        // value is not compared with search_age_to.
        this.search_age_from = Math.max(search_age_from, 18);;
    }

    @JsonProperty("search_age_to")
    public void setSearch_age_to(int search_age_to) {
        // Lowers any age above 99 to 99, for example 120 becomes 99; there is no lower bound here
        // and no check against search_age_from.
        this.search_age_to = Math.min(search_age_to, 99);
    }

    @JsonProperty("search_gender")
    public void setSearch_gender(int search_gender) {
        // Stores the raw code without a range check; getSearch_gender converts it when read.
        this.search_gender = search_gender;
    }

    @JsonProperty("search_intention")
    public void setSearch_intention(int search_intention) {
        // Stores the raw code; both intention getters read this one field.
        this.search_intention = search_intention;
    }

    @JsonProperty("search_radar")
    public void setSearch_radar(boolean search_radar) {
        this.search_radar = search_radar;
    }
}
