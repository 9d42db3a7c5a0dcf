/*
 * Holds a conversation slug, message text and media URL for sending a media message. Text and URL
 * have explicit JSON names, and equality covers all three fields.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ConversationSendMediaRequestDto {
    private String slug;
    private String text;
    private String mediaUrl;

    public ConversationSendMediaRequestDto() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConversationSendMediaRequestDto that = (ConversationSendMediaRequestDto) o;
        // All three fields are compared with null-safe Objects.equals, so two empty requests are
        // equal.
        return Objects.equals(slug, that.slug) && Objects.equals(text, that.text) && Objects.equals(mediaUrl, that.mediaUrl);
    }

    /**
     * The Java name mediaUrl is written to JSON as "media_url".
     */
    @JsonProperty("media_url")
    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getSlug() {
        return slug;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping hash codes consistent.
        return Objects.hash(slug, text, mediaUrl);
    }

    @JsonProperty("media_url")
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }
}
