/*
 * Holds one conversation summary, either read from server JSON by Jackson or built locally by two
 * constructors: one for a marketing channel and one for a conversation whose first message has not
 * been sent yet. The numeric id can arrive under either "id" or "conversation_id"; both setters
 * ignore 0, so a real id is not overwritten by an empty one. The local constructors set the id to
 * -1, and equals compares ids only when both sides are nonzero. The last action date is refreshed
 * on demand from DataCachingManager, which also recomputes the stored online-state value.
 */
package com.example.myapp.DataServices.DataModel.Chat;

import app.util.AppUtils;

import androidx.annotation.NonNull;

import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.UserProfileImage;
import com.example.myapp.DataServices.DataCachingManager;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Chat Conversation Response from server
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConversationResponse implements Cloneable, Serializable {
    /**
     * 0 means no id is known yet; the local constructors use -1 instead.
     */
    private int             conversationId = 0; // filled from either "conversation_id" or "id"
    private String          username; // the user that you had conversation with
    private String          slug;
    private UserProfileImage image;
    private int             messages;
    private int             unread;
    private boolean            writing; // is writing
    private long            timestamp;
    private boolean            isPendingDispatchConversation = false; // used to temporarily create a conversation response that is not sent to server yet

    private MessageStructure   last_message;

    /**
     * Set only by the pending-dispatch constructor, which leaves last_message null.
     */
    private MessageStructure lastPendingDispatchMessage;
    private boolean isMarketingChannel = false;

    private Date   lastActionAt;
    /**
     * Stays -1 until updateAndGetLastActionDate computes it from lastActionAt.
     */
    private int    lastUsedOnlineStateIdentifier = -1;

    public ConversationResponse() { }

    /** Creates a response for marketing messages sent to the current user */
    public ConversationResponse(@NonNull String userNameMarketingChannel, MessageStructure lastMessage) {
        // -1 is nonzero, so equals compares it against the other object's id.
        this.conversationId            = -1;
        this.isPendingDispatchConversation = false;
        this.isMarketingChannel        = true;

        this.username                  = userNameMarketingChannel;
        this.slug                      = "example-help-bot";
        this.image      = null;
        this.lastActionAt              = null;
        this.messages                  = 1; // force display of number of messages to be != 0
        // 1 only when the last message is unread, otherwise 0.
        this.unread                    = (lastMessage.isRead() ? 0 : 1);
        this.writing                   = false;
        // Integer division truncates, so 1,999 ms becomes 1 second.
        this.timestamp                 = lastMessage.getDateCreatedAt().getTime() / 1000L; // milliseconds to seconds
        this.last_message              = lastMessage;
        this.lastPendingDispatchMessage = null;
    }

    /** Creates a response for a pending dispatch message that the user sent. */
    public ConversationResponse(@NonNull MessageStructure pendingDispatchMessage, @NonNull UserProfile profile){
        // Nonzero like the marketing id, so equals compares it with the other side's id.
        this.conversationId      = -1;
        this.isPendingDispatchConversation = true;
        this.username            = profile.getUsername();
        this.slug                = profile.getSlug();

        this.image = profile.getAvatarImage();
        this.lastActionAt = profile.getLastActionDate();

        this.messages            = 1; // force display of number of messages to be != 0
        this.unread              = 0;
        this.writing             = false;
        // Converted to seconds, as in the marketing constructor. A creation time of 1,500,000 ms
        // gives 1500 in both.
        this.timestamp           = pendingDispatchMessage.getDateCreatedAt().getTime() / 1000L; // milliseconds to seconds
        // The unsent message goes into lastPendingDispatchMessage rather than last_message.
        this.last_message        = null;
        this.lastPendingDispatchMessage = pendingDispatchMessage;
    }

    // region Setters - Getters
    // -------------------------------------------------------------------------------------------------------

    @JsonProperty(value = "username")
    public String getUsername() {
        return username;
    }
    @JsonProperty(value = "username")
    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty(value = "slug")
    public String getSlug() {
        return slug;
    }
    @JsonProperty(value = "slug")
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @JsonProperty(value = "avatar")
    public UserProfileImage getImage() { return image; }
    @JsonProperty(value = "avatar")
    public void setImage(UserProfileImage image) {
        this.image = image;
    }

    @JsonProperty("messages")
    public int getMessagesCount() {
        return messages;
    }

    @JsonProperty("messages")
    public void setMessagesCount(int messages) {
        this.messages = messages;
    }

    @JsonProperty("unread")
    public int getUnread() {
        return unread;
    }

    @JsonProperty("unread")
    public void setUnread(int unread) {
        this.unread = unread;
    }

    @JsonProperty("writing")
    public boolean isWriting() {
        return writing;
    }

    @JsonProperty("writing")
    public void setWriting(boolean writing) {
        this.writing = writing;
    }

    @JsonProperty("timestamp")
    public long getTimestamp() {
        return timestamp;
    }

    @JsonProperty("timestamp") public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("last_message") public MessageStructure getLast_message() {
        return last_message;
    }

    @JsonProperty("last_message") public void setLast_message(MessageStructure last_message) {
        this.last_message = last_message;
    }

    @JsonProperty("last_action_at")
    public Date getLastActionAt() {
    return lastActionAt;
}

    @JsonProperty("last_action_at")
    public void setLastActionAt(Date lastActionAt) {
    this.lastActionAt = lastActionAt;
}

    public int getLastUsedOnlineStateIdentifier(){
        return lastUsedOnlineStateIdentifier;
    }

    /**
     * The getter is marked ignored; the id comes in through setConversationId and setId.
     */
    @JsonIgnore
    @JsonProperty(value = "conversation_id")
    public int getConversationId(){
        return this.conversationId;
    }

    @JsonIgnore
    public boolean getIsPendingDispatchConversation(){
        return this.isPendingDispatchConversation;
    }

    public void setIsPendingDispatchConversation(boolean pendingDispatch){
        this.isPendingDispatchConversation = pendingDispatch;
    }


    @JsonIgnore
    public boolean getIsMarketingChannel() {return this.isMarketingChannel;}

    public void setIsMarketingChannel(boolean isMarketingChannel) {this.isMarketingChannel = isMarketingChannel;}

    @JsonIgnore
    public MessageStructure getLastPendingDispatchMessage(){
        return this.lastPendingDispatchMessage;
    }

    public void setLastPendingDispatchMessage(MessageStructure pendingDispatchMessage){
        this.lastPendingDispatchMessage = pendingDispatchMessage;
    }
    // endregion getters & setters

    // region Util Functions
    // -------------------------------------------------------------------------------------------------------

    /**
     * Refreshes the last action date from the cache, updates the online state identifier and returns the date.
     */
    @JsonIgnore
    public Date updateAndGetLastActionDate(){
        // Passes the slug and the currently stored date to DataCachingManager and keeps whatever
        // it returns, replacing the stored date even when the result is null.
        this.lastActionAt = DataCachingManager.getInstance().getLastActionDate(this.slug, this.lastActionAt);
        // Derived from the date just stored, so the two fields stay in step after each call.
        this.lastUsedOnlineStateIdentifier = AppUtils.getHourWindowState(this.lastActionAt);
        return this.lastActionAt;
    }

    @JsonIgnore
    public Date getLastActionDate(){
        return this.lastActionAt;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares image, messages and dates with
        // this object.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConversationResponse that = (ConversationResponse) o;
        // An id of 0 counts as unknown, and ids are compared only when both are nonzero. So 0 and
        // 7 pass this step and equality falls to the other fields, while 7 and 8 fail here.
        if(this.conversationId != 0 && that.conversationId != 0) {
            if(this.conversationId != that.conversationId)
                return false;
        }
        return isPendingDispatchConversation == that.isPendingDispatchConversation && isMarketingChannel == that.isMarketingChannel && this.messages == that.messages && this.unread == that.unread && writing == that.writing && timestamp == that.timestamp && Objects.equals(username, that.username) && Objects.equals(slug, that.slug) && Objects.equals(this.image, that.image) && Objects.equals(this.lastActionAt, that.lastActionAt) && lastUsedOnlineStateIdentifier == that.lastUsedOnlineStateIdentifier && Objects.equals(last_message, that.last_message) && Objects.equals(lastPendingDispatchMessage, that.lastPendingDispatchMessage);
    }

    @Override
    public int hashCode() {
        // conversationId is left out because equals can treat 0 and a real id as matching, and
        // including it would give such equal objects different hashes. isMarketingChannel is also
        // absent; equal objects still hash alike.
        return Objects.hash(isPendingDispatchConversation, messages, unread, writing, timestamp, username, slug, image, lastActionAt, lastUsedOnlineStateIdentifier, last_message, lastPendingDispatchMessage);
    }

    @JsonProperty(value = "id")
    public void getId(int id) {
        this.conversationId = id;
    }

    @JsonProperty(value = "id")
    public void setId(int id) {
        // Zero is ignored, so with "id" 12 and "conversation_id" 0 in the same JSON the id stays
        // 12, whichever is read first.
        if (id != 0) {
            this.conversationId = id;
        }
    }

    @JsonProperty(value = "conversation_id")
    public void setConversationId(int conversationId) {
        // Same rule as setId; with "id" 5 and "conversation_id" 9 both present, the one read last
        // wins.
        if (conversationId != 0) {
            this.conversationId = conversationId;
        }
    }
    // endregion util Functions
}
