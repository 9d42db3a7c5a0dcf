/*
 * Holds the user settings to update: search gender, intention and age range as ints, plus flags
 * for radar search, automatic image unlocking and four kinds of email notification. The full
 * constructor fills everything except search gender, which both constructors start at -1 and only
 * setSearchGender changes. The setters carry snake_case JSON names such as search_age_from.
 * Jackson pairs each unannotated getter with its setter by property name, so the same names apply
 * when the object is written. Equality and hashing cover all ten fields.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsUpdateRequestDto implements Serializable {

    // region Members
    private int _searchGender;
    private int _searchIntention;
    private int _searchAgeFrom;
    private int _searchAgeTo;
    private boolean _searchRadar;
    private boolean _autoUnlockImages;
    private boolean _notificationEmailDaily;
    private boolean _notificationEmailMessage;
    private boolean _notificationEmailBookmark;
    private boolean _notificationEmailVisit;
    // endregion

    // region Constructors
    public SettingsUpdateRequestDto(){
        // Sets -1 explicitly because an int field would otherwise start at 0; every other field
        // keeps its Java default of 0 or false.
        _searchGender = -1;
    }
    public SettingsUpdateRequestDto(int searchIntention, int searchAgeFrom,
                                    int searchAgeTo, boolean radar, boolean autoUnlock,
                                    boolean notificationDaily, boolean notificationMessage,
                                    boolean notificationBookmark, boolean notificationVisit){
        // Search gender is not a constructor argument, so it stays -1 here until setSearchGender
        // is called.
        _searchGender = -1;
        _searchIntention = searchIntention;
        // The age bounds are stored as given, with no check that searchAgeFrom is at most
        // searchAgeTo or that either one is positive.
        _searchAgeFrom = searchAgeFrom;
        _searchAgeTo = searchAgeTo;
        _searchRadar = radar;
        _autoUnlockImages = autoUnlock;
        _notificationEmailDaily = notificationDaily;
        _notificationEmailMessage = notificationMessage;
        _notificationEmailBookmark = notificationBookmark;
        _notificationEmailVisit = notificationVisit;
    }
    // endregion

    // region Overrides
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SettingsUpdateRequestDto that = (SettingsUpdateRequestDto) o;
        // Compares all ten primitive fields with ==. Two objects built by the full constructor
        // with the same arguments are equal, since both get searchGender -1.
        return _autoUnlockImages == that._autoUnlockImages &&
                _searchRadar == that._searchRadar &&
                _searchGender == that._searchGender &&
                _searchIntention == that._searchIntention &&
                _searchAgeFrom == that._searchAgeFrom &&
                _searchAgeTo == that._searchAgeTo &&
                _notificationEmailDaily == that._notificationEmailDaily &&
                _notificationEmailMessage == that._notificationEmailMessage &&
                _notificationEmailBookmark == that._notificationEmailBookmark &&
                _notificationEmailVisit == that._notificationEmailVisit;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each primitive and hashes the same ten fields that equals compares,
        // so equal objects give equal hashes.
        return Objects.hash(_autoUnlockImages, _searchRadar, _searchGender, _searchIntention, _searchAgeFrom,
                _searchAgeTo, _notificationEmailDaily, _notificationEmailMessage, _notificationEmailBookmark, _notificationEmailVisit);
    }
    // endregion

    // region Getters
    public boolean getAutoUnlockImages() {
        return _autoUnlockImages;
    }
    public boolean getNotificationEmailBookmark() {
        return _notificationEmailBookmark;
    }
    public boolean getNotificationEmailDaily() {
        return _notificationEmailDaily;
    }
    public boolean getNotificationEmailMessage() {
        return _notificationEmailMessage;
    }
    public boolean getNotificationEmailVisit() {
        return _notificationEmailVisit;
    }
    public int getSearchAgeFrom() {
        return _searchAgeFrom;
    }
    public int getSearchAgeTo() {
        return _searchAgeTo;
    }
    public int getSearchGender() {
        return _searchGender;
    }
    public int getSearchIntention() {
        return _searchIntention;
    }
    public boolean getSearchRadar() {
        return _searchRadar;
    }
    // endregion

    // region Setters
    @JsonProperty("auto_unlock_images")
    public void setAutoUnlockImages(boolean autoUnlockImages) {
        _autoUnlockImages = autoUnlockImages;
    }
    @JsonProperty("notification_email_bookmark")
    public void setNotificationEmailBookmark(boolean notificationEmailBookmark) {
        _notificationEmailBookmark = notificationEmailBookmark;
    }
    @JsonProperty("notification_email_daily")
    public void setNotificationEmailDaily(boolean notificationEmailDaily) {
        _notificationEmailDaily = notificationEmailDaily;
    }
    @JsonProperty("notification_email_message")
    public void setNotificationEmailMessage(boolean notificationEmailMessage) {
        _notificationEmailMessage = notificationEmailMessage;
    }
    @JsonProperty("notification_email_visit")
    public void setNotificationEmailVisit(boolean notificationEmailVisit) {
        _notificationEmailVisit = notificationEmailVisit;
    }
    @JsonProperty("search_age_from")
    public void setSearchAgeFrom(int searchAgeFrom) {
        // No bound is checked between the two age values, so setSearchAgeFrom and setSearchAgeTo
        // can be called in either order.
        _searchAgeFrom = searchAgeFrom;
    }
    @JsonProperty("search_age_to")
    public void setSearchAgeTo(int searchAgeTo) {
        _searchAgeTo = searchAgeTo;
    }
    @JsonProperty("search_gender")
    public void setSearchGender(int searchGender) {
        // Accepts any int, including -1, and replaces the constructor default.
        _searchGender = searchGender;
    }
    @JsonProperty("search_intention")
    public void setSearchIntention(int searchIntention) {
        _searchIntention = searchIntention;
    }
    @JsonProperty("search_radar")
    public void setSearchRadar(boolean searchRadar) {
        _searchRadar = searchRadar;
    }
    // endregion
}
