/*
 * Holds the result of a media upload: an image id, a media URL, a name and a numeric status, each
 * read from its JSON key, with unknown keys ignored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaUploadResponse implements Serializable {
    private int imageID;
    private String mediaUrl;
    private String name;
    private int status;

    public MediaUploadResponse() {
    }

    @JsonProperty("imageID")
    public int getImageID() {
        return this.imageID;
    }

    @JsonProperty("media_url")
    public String getMediaUrl() {
        return this.mediaUrl;
    }

    @JsonProperty("name")
    public String getName() {
        return this.name;
    }

    /**
     * Returns the stored int as text, for example 200 becomes "200", and an unset status gives
     * "0".
     */
    public String getStatus() {
        return String.valueOf(this.status);
    }

    @JsonProperty("imageID")
    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    @JsonProperty("media_url")
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes an int while the getter hands back a String, so callers only ever read the status in
     * its text form.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
