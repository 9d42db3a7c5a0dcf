/*
 * Holds one sticker entry bound by Jackson: an id, a name and four image strings keyed image_1x
 * through image_4x. Each getter and setter pair maps one JSON key, and unknown keys are ignored.
 */
package com.example.myapp.DataServices.DataModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerGetGsonResponse implements Serializable {

    /**
     * The field names match the JSON keys directly, underscores included. Each field stays null
     * when its key is absent.
     */
    private String image_1x;
    private String image_2x;
    private String image_3x;
    private String image_4x;
    /**
     * Nothing here overrides equals or hashCode, so two objects with the same id are still
     * distinct by identity.
     */
    private String id;
    private String name;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("image_1x")
    public String getImage_1x() {
        return image_1x;
    }

    @JsonProperty("image_2x")
    public String getImage_2x() {
        return image_2x;
    }

    @JsonProperty("image_3x")
    public String getImage_3x() {
        return image_3x;
    }

    @JsonProperty("image_4x")
    public String getImage_4x() {
        return image_4x;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("image_1x")
    public void setImage_1x(String image_1x) {
        this.image_1x = image_1x;
    }

    @JsonProperty("image_2x")
    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    @JsonProperty("image_3x")
    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    @JsonProperty("image_4x")
    public void setImage_4x(String image_4x) {
        this.image_4x = image_4x;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }
}
