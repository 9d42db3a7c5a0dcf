package com.example.myapp.DataServices.DataModel.Chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageContent implements Serializable {

    public static final String TAG="MessageContent";

    private String text;
    private String mediaType;
    private String mediaUrl;
    // For ChatMessageTypeIdentifier.CHAT_MESSAGE_WITH_MEDIA, we use mediaUri instead of mediaUrl.
    // in which case, mediaUrl will be null here.
    private String mediaUri;


    private String image_1x;
    private String image_2x;
    private String image_3x;
    private String image_4x;
    private int annotation;
    /**
     * Starts true, so both the no-arg constructor and JSON without a "confirmed" key give a
     * confirmed message.
     */
    private boolean confirmed= true;
    private String sticker;


    /**
     * Fields keep their defaults here: null strings, annotation 0 and confirmed true. JSON reading
     * then fills them through the annotated setters.
     */
    public MessageContent() {

    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageContent that = (com.example.myapp.DataServices.DataModel.Chat.MessageContent) o;
        // Checks the same eleven fields that hashCode uses, so equal contents always hash alike.
        // The exact class must match, so a subclass instance never equals a MessageContent.
        return annotation == that.annotation && confirmed == that.confirmed && Objects.equals(text, that.text) && Objects.equals(sticker, that.sticker) && Objects.equals(image_1x, that.image_1x) && Objects.equals(image_2x, that.image_2x) && Objects.equals(image_3x, that.image_3x) && Objects.equals(image_4x, that.image_4x) && Objects.equals(mediaUrl, that.mediaUrl) && Objects.equals(mediaUri, that.mediaUri) && Objects.equals(mediaType, that.mediaType);
    }

    @JsonIgnore
    @JsonProperty("annotation")
    public int getAnnotation() {
        return annotation;
    }

    /**
     * Same split as annotation: "confirmed" is read from JSON but not written.
     */
    @JsonIgnore
    @JsonProperty("confirmed")
    public boolean getConfirmed() {
        return confirmed;
    }

    /**
     * The four sticker sizes travel under the keys sticker_url_1x to sticker_url_4x, even though
     * the Java names say image.
     */
    @JsonProperty("sticker_url_1x")
    public String getImage_1x() {
        return image_1x;
    }

    @JsonProperty("sticker_url_2x")
    public String getImage_2x() {
        return image_2x;
    }

    @JsonProperty("sticker_url_3x")
    public String getImage_3x() {
        return image_3x;
    }

    @JsonProperty("sticker_url_4x")
    public String getImage_4x() {
        return image_4x;
    }

    @JsonProperty("media_type")
    public String getMediaType() {
        return mediaType;
    }

    @JsonIgnore
    public String getMediaUri() {
        return mediaUri;
    }

    @JsonProperty("media_url")
    public String getMediaUrl() {
        return mediaUrl;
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
        // Uses the same fields that equals compares, so a field added to one must also be added to
        // the other.
        return Objects.hash(text, annotation, confirmed, sticker, image_1x, image_2x, image_3x, image_4x, mediaUrl, mediaUri, mediaType);
    }

    @JsonProperty("annotation")
    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    @JsonProperty("confirmed")
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @JsonProperty("sticker_url_1x")
    public void setImage_1x(String image_1x) {
        this.image_1x = image_1x;
    }

    @JsonProperty("sticker_url_2x")
    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    @JsonProperty("sticker_url_3x")
    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    @JsonProperty("sticker_url_4x")
    public void setImage_4x(String image_4x) {
        this.image_4x = image_4x;
    }

    @JsonProperty("media_type")
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    @JsonProperty("media_url")
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @JsonProperty("sticker")
    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    @JsonProperty("text")
    public void setText(String text) {
        if (text != null) {
            this.text = text.replace("http://", "https://");
        }
    }

    // Constructor for chat messages where text is the caption above the media:
    MessageContent(@Nullable String messageTextAboveMedia, @NonNull String mediaUri) {
        // mediaUrl stays null here.
        if (messageTextAboveMedia != null) {
            // Applies the same rewrite as setText, so a caption built here matches text read from
            // JSON.
            this.text = messageTextAboveMedia.replace("http://", "https://");
        }
        this.mediaUri = mediaUri;
    }

}
