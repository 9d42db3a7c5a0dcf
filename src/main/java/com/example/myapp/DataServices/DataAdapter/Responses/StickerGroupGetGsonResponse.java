/*
 * Holds one sticker group read from JSON: two counts, a name, two image strings, an ownership flag
 * and a nested array of stickers. Each getter and setter pair carries the same key, so reading and
 * writing use the same field names. The class-level annotation makes Jackson skip JSON keys with
 * no matching property instead of failing.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.example.myapp.DataServices.DataModel.StickerGetGsonResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerGroupGetGsonResponse implements Serializable{
    private int characters, credits;
    private String name, image_on, image_off;
    /**
     * Stays null, not an empty array, when the reply has no "stickers" key, so callers must check
     * before iterating.
     */
    private StickerGetGsonResponse[] stickers;
    /**
     * The explicit "is_owned" key on the accessors below makes the unusual method names irrelevant
     * to the JSON mapping.
     */
    private boolean is_owned;

    @JsonProperty("characters")
    public int getCharacters() {
        return characters;
    }

    @JsonProperty("credits")
    public int getCredits() {
        return credits;
    }

    @JsonProperty("image_off")
    public String getImage_off() {
        return image_off;
    }

    @JsonProperty("image_on")
    public String getImage_on() {
        return image_on;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("stickers")
    public StickerGetGsonResponse[] getStickers() {
        return stickers;
    }

    @JsonProperty("is_owned")
    public boolean isIs_owned() {
        return is_owned;
    }

    @JsonProperty("characters")
    public void setCharacters(int characters) {
        this.characters = characters;
    }

    @JsonProperty("credits")
    public void setCredits(int credits) {
        this.credits = credits;
    }

    @JsonProperty("image_off")
    public void setImage_off(String image_off) {
        this.image_off = image_off;
    }

    @JsonProperty("image_on")
    public void setImage_on(String image_on) {
        this.image_on = image_on;
    }

    @JsonProperty("is_owned")
    public void setIs_owned(boolean is_owned) {
        this.is_owned = is_owned;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("stickers")
    public void setStickers(StickerGetGsonResponse[] stickers) {
        this.stickers = stickers;
    }
}
