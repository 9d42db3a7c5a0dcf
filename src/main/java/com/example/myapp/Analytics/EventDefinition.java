/*
 * Holds the settings of one analytics event. Jackson fills it from JSON through setters annotated
 * with the JSON keys, and unknown keys are ignored. Most getters are named after the flag itself,
 * without a get prefix. Android can pass it between components as a Parcelable, and Java
 * serialization is also declared. saveCount() derives its flag from suffixes on the name and id,
 * and can lower that flag for good.
 */
package com.example.myapp.Analytics;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDefinition implements Serializable, Parcelable {

    /**
     * Android uses this creator to rebuild instances from a Parcel. It delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<EventDefinition> CREATOR = new Parcelable.Creator<EventDefinition>() {
        @Override
        public EventDefinition createFromParcel(Parcel in) {
            return new EventDefinition(in);
        }

        @Override
        public EventDefinition[] newArray(int size) {
            return new EventDefinition[size];
        }
    };
    /**
     * This value must stay unchanged for instances serialized earlier to deserialize.
     */
    private final static long serialVersionUID = 2861716245000L;

    private String eventName;
    private String id;
    /**
     * This stays Integer.MAX_VALUE unless limit_per_install is present in the JSON.
     */
    private int limitPerInstall = Integer.MAX_VALUE;
    private int triggerAtCount;
    private boolean sendToFirebase;
    private boolean sendToFacebook;
    private boolean sendRevenueToFirebaseAndFacebook;
    private boolean sendToFacebookAdditionallyAsStandardEvent;
    private boolean sendRevenueToAdjust;
    private String adjustId;
    private String facebookEventCategorization;
    private String staticCurrency;
    private double staticValue;
    /**
     * No JSON setter exists for this field. Only saveCount() and the Parcel constructor change it.
     */
    private boolean saveCount = true;
    /**
     * This is null when follow-up_events is absent.
     */
    private String[] followUpEvents;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdjustId() {
        return this.adjustId;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getFacebookEventCategorization() {
        return this.facebookEventCategorization;
    }

    /**
     * Returns the internal array itself, so writes into it change this definition.
     */
    public String[] getFollowUpEvents() {
        return this.followUpEvents;
    }

    public String getId() {
        return this.id;
    }

    public String getStaticCurrency() {
        return this.staticCurrency;
    }

    public double getStaticValue() {
        return this.staticValue;
    }

    public int limitPerInstall() {
        return this.limitPerInstall;
    }

    /**
     * The suffix checks are case-sensitive and differ by field. An eventName "buy_1x" or an id
     * "buy_1X" turns the flag off, but an eventName "buy_1X" does not. Once lowered, the field
     * stays false and is written to Parcels as false.
     */
    public boolean saveCount() {
        if (this.saveCount) {
            if (this.eventName != null && this.eventName.endsWith("_1x")) {
                this.saveCount = false;
            } else if (this.id != null && this.id.endsWith("_1X")) {
                this.saveCount = false;
            }
        }

        return this.saveCount;
    }

    /**
     * Accepts samsung_adjust_id and discards its value, so it never reaches adjustId.
     */
    @JsonProperty("samsung_adjust_id")
    public void setSamsungAdjustId(final String id) {
        // ignore
    }

    /**
     * This overloads the no-argument getter sendRevenueToAdjust(). The annotation marks this
     * one-argument form as the JSON setter.
     */
    @JsonProperty("send_revenue_to_adjust")
    public void sendRevenueToAdjust(final boolean arg) {
        this.sendRevenueToAdjust = arg;
    }

    @JsonProperty("send_revenue_to_firebase_and_facebook")
    public void sendRevenueToFirebaseAndFacebook(final boolean arg) {
        this.sendRevenueToFirebaseAndFacebook = arg;
    }

    @JsonProperty("send_to_facebook")
    public void sendToFacebook(boolean arg) {
        this.sendToFacebook = arg;
    }

    @JsonProperty("send_to_facebook_additionally_as_standard_event")
    public void sendToFacebookAdditionallyAsStandardEvent(final boolean arg) {
        this.sendToFacebookAdditionallyAsStandardEvent = arg;
    }

    @JsonProperty("send_to_firebase")
    public void sendToFirebase(final boolean arg) {
        this.sendToFirebase = arg;
    }

    @JsonProperty("adjust_id")
    public void setAdjustId(final String arg) {
        this.adjustId = arg;
    }

    @JsonProperty("event_name")
    public void setEventName(final String eventName) {
        this.eventName = eventName;
    }

    @JsonProperty("facebook_event_categorization")
    public void setFacebookEventCategorization(final String arg) {
        this.facebookEventCategorization = arg;
    }

    @JsonProperty("follow-up_events")
    public void setFollowUpEvents(final String[] arg) {
        this.followUpEvents = arg;
    }

    /**
     * EventConfiguration overwrites this with the events map key after parsing.
     */
    @JsonProperty("event_id")
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * A key present with value 0 replaces the MAX_VALUE default.
     */
    @JsonProperty("limit_per_install")
    public void setLimitPerInstall(final int arg) {
        this.limitPerInstall = arg;
    }

    @JsonProperty("static_currency")
    public void setStaticCurrency(final String s) {
        this.staticCurrency = s;
    }

    @JsonProperty("static_value")
    public void setStaticValue(final double staticValue) {
        this.staticValue = staticValue;
    }

    @JsonProperty("trigger_at_count")
    public void setTriggerAtCount(final int arg) {
        this.triggerAtCount = arg;
    }

    public boolean sendRevenueToAdjust() {
        return this.sendRevenueToAdjust;
    }

    public boolean sendRevenueToFirebaseAndFacebook() {
        return this.sendRevenueToFirebaseAndFacebook;
    }

    public boolean sendToFacebook() {
        return this.sendToFacebook;
    }

    public boolean sendToFacebookAdditionallyAsStandardEvent() {
        return this.sendToFacebookAdditionallyAsStandardEvent;
    }

    public boolean sendToFirebase() {
        return this.sendToFirebase;
    }

    public int triggerAtCount() {
        return this.triggerAtCount;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. A new field
     * needs adding in the same position in both places. Booleans travel as the ints 1 and 0.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.eventName);
        dest.writeString(this.adjustId);
        dest.writeString(this.facebookEventCategorization);
        dest.writeString(this.staticCurrency);
        dest.writeInt(this.triggerAtCount);
        dest.writeInt(this.limitPerInstall);
        dest.writeDouble(this.staticValue);
        dest.writeInt(this.sendRevenueToFirebaseAndFacebook ? 1 : 0);
        dest.writeInt(this.sendRevenueToAdjust ? 1 : 0);
        dest.writeInt(this.sendToFirebase ? 1 : 0);
        dest.writeInt(this.sendToFacebook ? 1 : 0);
        dest.writeInt(this.sendToFacebookAdditionallyAsStandardEvent ? 1 : 0);
        // The raw field is written, so the suffix rule in saveCount() is only applied if that
        // method was called before writing.
        dest.writeInt(this.saveCount ? 1 : 0);
        dest.writeStringArray(this.followUpEvents);
    }

    /**
     * Jackson needs this no-argument constructor to create instances before calling the setters.
     */
    public EventDefinition() {
    }

    /**
     * Fields are read in the same sequence writeToParcel wrote them. A boolean is true only when
     * its int is exactly 1.
     */
    protected EventDefinition(Parcel in) {
        this.id = in.readString();
        this.eventName = in.readString();
        this.adjustId = in.readString();
        this.facebookEventCategorization = in.readString();
        this.staticCurrency = in.readString();
        this.triggerAtCount = in.readInt();
        this.limitPerInstall = in.readInt();
        this.staticValue = in.readDouble();
        this.sendRevenueToFirebaseAndFacebook = in.readInt() == 1;
        this.sendRevenueToAdjust = in.readInt() == 1;
        this.sendToFirebase = in.readInt() == 1;
        this.sendToFacebook = in.readInt() == 1;
        this.sendToFacebookAdditionallyAsStandardEvent = in.readInt() == 1;
        this.saveCount = in.readInt() == 1;
        // A null array written by writeStringArray comes back as null here.
        this.followUpEvents = in.createStringArray();
    }
}
