/*
 * Describes one entry of a chat conversation and maps it to and from JSON with Jackson. An entry
 * holds ids, the raw and parsed creation date, read and master flags, a numeric type, and a
 * MessageContent payload. Two constructors build entries that do not come from JSON: a pending
 * media message sent by the user, and a marketing message that wraps MarketingMessageContent. Both
 * of these set the conversation and message ids to -1. Equality and hashing cover every field
 * except lastUsedTimestampString, so callers can set that string without changing how an entry
 * compares.
 */
package com.example.myapp.DataServices.DataModel.Chat;

import app.util.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.myapp.DataServices.DataAdapter.CustomJsonParser.CustomDateParser;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStructure implements Serializable {

    public static final String TAG="MessageStructure";

    /**
     * Stays null unless it is set by the marketing constructor or by setMarketingMessageContent.
     */
    private MarketingMessageContent marketingMessageContent=null;
    private int conversationId;
    private int messageId;
    private Date dateCreatedAt;
    /**
     * This raw "date" text is what gets written back as "date". Entries built by the two
     * constructors leave it null, so their JSON has no "date" key.
     */
    private String unparsedDateCreatedAt;
    private boolean read;
    private MessageContent messageContent;
    private int type;
    private boolean master;

    /**
     * Starts empty rather than null, and is kept out of equals and hashCode.
     */
    private String lastUsedTimestampString= "";


    // Only set for pending messages:
    private String pendingDispatchMessageId;

    MessageStructure() {
        pendingDispatchMessageId= null;
    }

    @Override
    public boolean equals(Object o) {
        Logger.log(TAG, "newMessageAdapterDebug2:      - equals()");
        if (this == o) {
            Logger.log(TAG, "newMessageAdapterDebug2:      - equals() same instance! -> true");
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            Logger.log(TAG, "newMessageAdapterDebug2:      - equals() object null or different class -> false");
            return false;
        } else {
            MessageStructure that = (com.example.myapp.DataServices.DataModel.Chat.MessageStructure) o;
            Logger.log(TAG, "newMessageAdapterDebug2:      - equals()lastUsedTimestampString = " + lastUsedTimestampString+ " - that.lastUsedTimestampString = "+that.lastUsedTimestampString);
            // Compares the ids, flags, type, both content objects, both date forms and the pending
            // id. lastUsedTimestampString is only logged above, never compared.
            return conversationId == that.conversationId && messageId == that.messageId && master == that.master && read == that.read && type == that.type && Objects.equals(messageContent, that.messageContent) && Objects.equals(marketingMessageContent, that.marketingMessageContent) && Objects.equals(dateCreatedAt, that.dateCreatedAt) && Objects.equals(pendingDispatchMessageId, that.pendingDispatchMessageId) && Objects.equals(unparsedDateCreatedAt, that.unparsedDateCreatedAt);
        }
    }



    //Constructor for pending messages with media sent by the user.
    public MessageStructure(@NonNull String pendingDispatchMessageId, @NonNull Date messageObjectCreationDate, @Nullable String messageTextAboveMedia, @NonNull String mediaUri){
        // Both ids are -1 for a pending entry, so pendingDispatchMessageId is what tells one
        // pending entry from another.
        this.conversationId=-1;
        this.messageId=-1;
        this.pendingDispatchMessageId=pendingDispatchMessageId;
        this.dateCreatedAt=messageObjectCreationDate;
        this.messageContent= new MessageContent(messageTextAboveMedia, mediaUri);
        // master is true here, while the marketing constructor sets it false.
        this.master=true;
        this.read= false;
        // type stores the enum ordinal, so reordering ChatMessageTypeIdentifier constants would
        // change the numbers stored and compared here.
        this.type= ChatMessageTypeIdentifier.CHAT_MESSAGE_WITH_MEDIA.ordinal();
    }



    //Constructor for marketing messages.
    public MessageStructure(@NonNull MarketingMessageContent marketingMessageContent){
        this.conversationId=-1;
        this.messageId=-1;
        this.pendingDispatchMessageId=null;
        // The campaign notification date becomes the entry date, which getCurrentTimestampString
        // later formats.
        this.dateCreatedAt=marketingMessageContent.getCampaignNotificationDate();
        this.marketingMessageContent =marketingMessageContent;
        // getMessageContent returns null for these entries, so their payload is only in
        // marketingMessageContent.
        this.messageContent=null;
        this.master=false;
        this.read= false;
        this.type=ChatMessageTypeIdentifier.MARKETING_MESSAGE.ordinal();
    }


    /**
     * The getter is ignored but the setter is annotated, so conversation_id is read from JSON and
     * not written back. getMessageId does the same for "id".
     */
    @JsonIgnore
    @JsonProperty("conversation_id")
    public int getConversationId() {
        return conversationId;
    }


    public String getCurrentTimestampString() {
        // Formats dateCreatedAt as 24-hour hours and minutes in the default locale, for example
        // 14:05. A new formatter is made on each call, and dateCreatedAt must already be set.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return timeFormat.format(dateCreatedAt);
    }
    /**
     * The parsed date stays out of JSON, while the raw string goes out as "date" through
     * getUnparsedDateCreatedAt.
     */
    @JsonIgnore
    public Date getDateCreatedAt() {
        return dateCreatedAt;
    }

    public String getLastUsedTimestampString(){
        return lastUsedTimestampString;
    }

    public MarketingMessageContent getMarketingMessageContent() {
        return marketingMessageContent;
    }
    @JsonProperty("content")
    public MessageContent getMessageContent() {
        return messageContent;
    }

    @JsonIgnore
    @JsonProperty("id")
    public int getMessageId() {
        return messageId;
    }

    public String getPendingDispatchMessageId() {
        return pendingDispatchMessageId;
    }

    @JsonProperty("type")
    public int getType() {
        return type;
    }

    @JsonProperty("date")
    public String getUnparsedDateCreatedAt() {
        return unparsedDateCreatedAt;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, again leaving out lastUsedTimestampString.
        return Objects.hash(messageContent, marketingMessageContent, dateCreatedAt, pendingDispatchMessageId, unparsedDateCreatedAt, conversationId, messageId, master, read, type);
    }

    @JsonProperty("master")
    public boolean isMaster() {
        return master;
    }

    @JsonProperty("read")
    public boolean isRead() {
        return read;
    }

    @JsonProperty("conversation_id")
    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }



    // Keeps the raw "date" value and its parsed form.
    @JsonProperty("date")
    public void setDateCreatedAt(String dateCreatedAt) {
        // The raw form is written back unchanged as "date". The parsed form feeds getDateCreatedAt
        // and getCurrentTimestampString.
        this.unparsedDateCreatedAt = dateCreatedAt;
        this.dateCreatedAt = CustomDateParser.parse(dateCreatedAt);
    }
    @JsonProperty("master")
    public void setIsMaster(boolean isMaster) {
        this.master = isMaster;
    }
    @JsonProperty("read")

    public void setIsRead(boolean isRead) {
        this.read = isRead;
    }

    public void setLastUsedTimestampString(String lastUsedTimestampString) {
        this.lastUsedTimestampString = lastUsedTimestampString;
    }

    public void setMarketingMessageContent(MarketingMessageContent marketingMessageContent) {
        this.marketingMessageContent = marketingMessageContent;
    }
    @JsonProperty("content")
    public void setMessageContent(MessageContent messageContent){
        this.messageContent = messageContent;
    }

    @JsonProperty("id")
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setPendingDispatchMessageId(String pendingDispatchMessageId) {
        this.pendingDispatchMessageId = pendingDispatchMessageId;
    }
    @JsonProperty("type")

    public void setType(int type) {
        this.type = type;
    }

}
