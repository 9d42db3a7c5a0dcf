/*
 * Holds one promotional event read from JSON by Jackson: a name, a target gender, a column count,
 * event and visibility day strings, two flags and an array of PromoTileItem entries. Jackson calls
 * the annotated setters while parsing and skips unknown keys. setPromoTileItems reorders the items
 * with a random generator seeded from the current user's slug, so one user gets a repeatable
 * order. getTargetGenderIdentifier turns the raw gender string into a GenderIdentifier. Equality
 * and hashing use the event name alone.
 */
package com.example.myapp.DataServices.DataModel;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoTileEvent implements Serializable {

    /**
     * The day strings are kept exactly as sent; nothing in this class parses or compares them.
     */
    private String eventStartDateString;
    private String eventEndDateString;

    private String visibilityEndDateString;

    private String visibilityStartDateString;

    private String eventName;
    private String targetGender;
    /**
     * Stays 0 when the JSON has no "columns" key, since Jackson then never calls setColumns.
     */
    private int columns;

    private PromoTileItem[] promoTileItems;

    /**
     * Both flags stay false when their keys are absent from the JSON.
     */
    private boolean hasFullscreenPage;
    private boolean timestampsReferToDeviceTimezone;

    @JsonProperty("columns")
    public int getColumns() {
        return columns;
    }

    @JsonProperty("event_end_day")
    public String getEventEndDateString() {
        return eventEndDateString;
    }

    @JsonProperty("name")
    public String getEventName() {
        return eventName;
    }

    @JsonProperty("event_start_day")
    public String getEventStartDateString() {
        return eventStartDateString;
    }

    @JsonProperty("has_fullscreen_page")
    public boolean getHasFullscreenPage() {
        return hasFullscreenPage;
    }

    @JsonProperty("fields")
    public PromoTileItem[] getPromoTileItems() {
        return promoTileItems;
    }

    @JsonProperty("target_gender")
    public String getTargetGender() {
        return targetGender;
    }

    /**
     * Matches the raw string case-sensitively. "male" and "female" map to their constants, while
     * null, "both", a different casing such as "Male" and any other value all yield null, so
     * callers must handle null.
     */
    public GenderIdentifier getTargetGenderIdentifier() {
        if (targetGender == null) {
            return null;
        }
        switch (targetGender) {
            case "male":
                return GenderIdentifier.MALE;
            case "female":
                return GenderIdentifier.FEMALE;
            case "both":
                // no single identifier for both genders
            default:
                return null;
        }
    }

    @JsonProperty("timestamps_refer_to_device_timezone")
    public boolean getTimestampsReferToDeviceTimezone() {
        return timestampsReferToDeviceTimezone;
    }

    @JsonProperty("visibility_end_day")
    public String getVisibilityEndDateString() {
        return visibilityEndDateString;
    }

    @JsonProperty("visibility_start_day")
    public String getVisibilityStartDateString() {
        return visibilityStartDateString;
    }

    @JsonProperty("columns")
    public void setColumns(int columns) {
        this.columns = columns;
    }

    @JsonProperty("event_end_day")
    public void setEventEndDateString(String eventEndDateString) {
        this.eventEndDateString = eventEndDateString;
    }

    @JsonProperty("name")
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @JsonProperty("event_start_day")
    public void setEventStartDateString(String eventStartDateString) {
        this.eventStartDateString = eventStartDateString;
    }

    @JsonProperty("has_fullscreen_page")
    public void setHasFullscreenPage(boolean hasFullscreenPage) {
        this.hasFullscreenPage = hasFullscreenPage;
    }

    @JsonProperty("fields")
    public void setPromoTileItems(PromoTileItem[] promoTileItems) {
        // The same slug gives the same seed and so the same order for an array of equal length.
        // For example, two parses of a five-item list for one user put the items in the same
        // positions. The order is fixed when the setter runs, so a later change of current user
        // does not reshuffle it.
        long seed;
        // The current user or its slug may be null; a fixed seed is used then.
        if (DataCachingManager.getInstance().getCurrentUser() != null && DataCachingManager.getInstance().getCurrentUser().getSlug() != null) {
            // String.hashCode yields an int that widens to long here, so different slugs whose
            // hashes collide share a seed.
            seed = DataCachingManager.getInstance().getCurrentUser().getSlug().hashCode();
        } else {
            seed = 2022;
        }

        // promoTileItems must not be null, because Arrays.asList rejects a null array with a
        // NullPointerException. An empty or one-element array comes out unchanged.
        Random random = new Random(seed);
        // The shuffle reorders the passed array in place through its list view, so the caller's
        // array gets the same order as the stored one.
        Collections.shuffle(Arrays.asList(promoTileItems), random);

        // Stores the shuffled array itself, not a copy.
        this.promoTileItems = promoTileItems;
    }

    @JsonProperty("target_gender")
    public void setTargetGender(String targetGender) {
        this.targetGender = targetGender;
    }

    @JsonProperty("timestamps_refer_to_device_timezone")
    public void setTimestampsReferToDeviceTimezone(boolean timestampsReferToDeviceTimezone) {
        this.timestampsReferToDeviceTimezone = timestampsReferToDeviceTimezone;
    }

    @JsonProperty("visibility_end_day")
    public void setVisibilityEndDateString(String visibilityEndDateString) {
        this.visibilityEndDateString = visibilityEndDateString;
    }

    @JsonProperty("visibility_start_day")
    public void setVisibilityStartDateString(String visibilityStartDateString) {
        this.visibilityStartDateString = visibilityStartDateString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PromoTileEvent that = (PromoTileEvent) o;
        return Objects.equals(eventName, that.eventName);
    }

    @Override
    public int hashCode() {
        // Hashes eventName alone so that it agrees with equals.
        return Objects.hash(eventName);
    }
}
