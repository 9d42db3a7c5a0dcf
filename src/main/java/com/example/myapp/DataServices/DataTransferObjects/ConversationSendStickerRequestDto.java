/*
 * Holds a conversation slug, message text and sticker value for sending a sticker message. Text
 * and sticker have explicit JSON names, and equality covers all three fields.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ConversationSendStickerRequestDto {
    private String slug;
    private String text;
    private String sticker;

    public ConversationSendStickerRequestDto() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConversationSendStickerRequestDto that = (ConversationSendStickerRequestDto) o;
        // Every field is compared with null-safe Objects.equals, so a null sticker equals only
        // another null sticker.
        return Objects.equals(slug, that.slug) && Objects.equals(text, that.text) && Objects.equals(sticker, that.sticker);
    }

    public String getSlug() {
        return slug;
    }

    @JsonProperty("sticker")
    public String getSticker() {
        return sticker;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals.
        return Objects.hash(slug, text, sticker);
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty("sticker")
    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }
}
