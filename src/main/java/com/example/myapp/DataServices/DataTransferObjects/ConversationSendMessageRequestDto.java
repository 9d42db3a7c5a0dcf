package com.example.myapp.DataServices.DataTransferObjects;

import java.util.Objects;

/**
 * A plain text message for the conversation with the profile of the slug. Equal requests (same
 * slug and text) count as the same pending request in DataService.
 */
public class ConversationSendMessageRequestDto {
    private String slug;
    private String message;

    public ConversationSendMessageRequestDto() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConversationSendMessageRequestDto that = (ConversationSendMessageRequestDto) o;
        return Objects.equals(slug, that.slug) && Objects.equals(message, that.message);
    }

    public String getMessage() {
        return message;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public int hashCode() {
        return Objects.hash(slug, message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
