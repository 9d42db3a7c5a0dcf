/*
 * Holds a user's search settings: an age range clamped to 18 through 99 on the way in, plus
 * intention and searched gender kept as ints with -1 for unset. Enum getters turn the ints back
 * into identifiers and return null while unset; enum setters store the ordinal, or -1 for null.
 */
package com.example.myapp.DataServices.DataModel.userProfile;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.IntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LeaIntentionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileSettings implements Serializable {

    /**
     * Both ages start at 0 until their setter runs, so the 18 floor and 99 cap apply only to
     * values passed through the setters.
     */
    int age_from;
    int age_to;
    int intention = -1;
    int searchGender = -1;

    @JsonProperty("age_from")
    public int getAge_from() {
        return age_from;
    }

    @JsonProperty("age_to")
    public int getAge_to() {
        return age_to;
    }

    @JsonProperty("intention")
    public int getIntention() {
        return intention;
    }

    public IntentionIdentifier getIntentionIdentifier() {
        if (intention >= 0)
            return IntentionIdentifier.fromInt(intention);
        return null;
    }

    /**
     * Reads the same intention int as getIntentionIdentifier through a different enum, so both
     * views change together.
     */
    public LeaIntentionIdentifier getLeaIntentionIdentifier() {
        if (intention >= 0)
            return LeaIntentionIdentifier.fromInt(intention);
        return null;
    }

    @JsonProperty("gender")
    public int getSearchGender() {
        return searchGender;
    }

    public SearchGenderIdentifier getSearchGenderIdentifier() {
        if (searchGender >= 0)
            return SearchGenderIdentifier.fromInt(searchGender);
        return null;
    }

    @JsonProperty("age_from")
    public void setAge_from(int age_from) {
        // Raises values below 18, so 16 is stored as 18; larger values are kept.
        this.age_from = Math.max(age_from, 18);
    }

    @JsonProperty("age_to")
    public void setAge_to(int age_to) {
        // Caps values above 99, so 120 is stored as 99; smaller values are kept.
        this.age_to = Math.min(age_to, 99);
    }

    @JsonProperty("intention")
    public void setIntention(int intention) {
        this.intention = intention;
    }

    public void setIntentionIdentifier(IntentionIdentifier i) {
        // Stores the enum ordinal. A null argument stores -1 (unset).
        this.intention = i == null ? -1 : i.ordinal();
    }

    /**
     * Writes the shared intention field, so whichever intention setter runs last decides the
     * stored value.
     */
    public void setLeaIntentionIdentifier(LeaIntentionIdentifier identifier) {
        this.intention = identifier == null ? -1 : identifier.ordinal();
    }

    @JsonProperty("gender")
    public void setSearchGender(int searchGender) {
        this.searchGender = searchGender;
    }


    public void setSearchGenderIdentifier(SearchGenderIdentifier i) {
        this.searchGender = i == null ? -1 : i.ordinal();
    }
}
