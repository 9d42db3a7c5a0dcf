/*
 * Holds one chat conversation and keeps its messages ordered by creation date, newest first, with
 * no duplicates. Jackson fills the scalar fields through the annotated setters. The "messages"
 * setter reverses the incoming array and passes each entry through
 * addMessagesToListAndReportChanges into addMessageToList, which inserts the message by date and
 * counts it in total. The second constructor builds a local conversation around one message that
 * has not been sent yet. addMessageToList later swaps that entry for the server's copy by matching
 * pending-dispatch id. Each method that changes messagesList holds the list's own lock, and clone
 * copies the list under that lock.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import app.helper.DeepCopyHelper;
import app.registration3.AnimationTiming;
import app.util.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.Chat.UserProfileObjectForMessageResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationMessagesResponse extends ResponseBase implements Cloneable
{
    /**
     * Ordered newest first, with index 0 the newest message. The list also serves as the lock
     * object for every change, and it is only ever replaced in the fresh copy made by clone.
     */
    private ArrayList<MessageStructure> messagesList = new ArrayList<>();

    private int id;

    /**
     * Set to true by the two-argument constructor; otherwise it stays false unless
     * setIsPendingDispatchConversation changes it.
     */
    private boolean isPendingDispatchConversation = false;

    private int limit;
    private int total;
    private int message_length;
    private int message_price;

    private long lastdate;
    private UserProfileObjectForMessageResponse slaveProfile;
    private UserProfileObjectForMessageResponse masterProfile;

    /**
     * No-argument constructor for Jackson. The field initializers leave messagesList empty, so the
     * "messages" setter merges into an empty list.
     */
    ConversationMessagesResponse()
    {
    }

    /**
     * Builds a one-message conversation for a message that has not reached the server. id is set
     * to -1, total starts at 1 for the single entry, and lastdate is taken from the message's
     * creation time, so that date must not be null.
     */
    public ConversationMessagesResponse(@NonNull MessageStructure message, @NonNull UserProfile partnerProfile)
    {
        id = -1;
        isPendingDispatchConversation = true;
        limit = 30;
        total = 1;
        message_length = AnimationTiming.defaultMessageLength;
        message_price = 30;
        messagesList.add(message);
        lastdate = message.getDateCreatedAt().getTime();
        slaveProfile = new UserProfileObjectForMessageResponse(partnerProfile);
        // The current user from DataCachingManager becomes the master side and the given partner
        // becomes the slave side, each wrapped in UserProfileObjectForMessageResponse.
        masterProfile = new UserProfileObjectForMessageResponse(DataCachingManager.getInstance().getCurrentUser());
    }

    /**
     * Merges one message and returns true if the list changed, false if the message was already
     * present. Three steps run under the list lock. First it drops a local placeholder whose
     * pending id matches pendingDispatchMessageId. Then it rejects or replaces duplicates. Finally
     * it inserts the message by creation date and increments total.
     */
    public boolean addMessageToList(MessageStructure messageStructure, boolean shouldLimitLoading, @Nullable String pendingDispatchMessageId)
    {
        Logger.log("ConversationMessagesCacheWrapper",
                "pendingDispatchMessageDebug:     addMessageToList");
        boolean hasBeenRemoved = false;
        synchronized (messagesList)
        {
            for (int i = 0; i < messagesList.size(); i++)
            {
                MessageStructure oldMessageStructure = messagesList.get(i);
                // With no pending id to match, this first pass skips every entry and removes
                // nothing.
                if(pendingDispatchMessageId == null)
                    continue;

                if(pendingDispatchMessageId.equals(oldMessageStructure.getPendingDispatchMessageId()))
                {
                    // The placeholder's media URI is copied onto the incoming message before the
                    // placeholder is removed, so the new entry keeps that media reference.
                    messageStructure.getMessageContent().setMediaUri(oldMessageStructure.getMessageContent().getMediaUri());
                    Logger.log("ConversationMessagesCacheWrapper",
                            "pendingDispatchMessageDebug:     addMessageToList -  - removed entry with pendingDispatchMessageId = "  + pendingDispatchMessageId);
                    messagesList.remove(i);
                    total--;
                    hasBeenRemoved = true;
                    break;
                }
            }

            // An existing entry counts as the same message when it has no pending id and the same
            // message id, or when its pending id equals the incoming message's pending id.
            for(int i = 0; i < messagesList.size(); i++)
            {
                MessageStructure oldMessageStructure = messagesList.get(i);

                if(
                        (oldMessageStructure.getPendingDispatchMessageId() == null && oldMessageStructure.getMessageId() == messageStructure.getMessageId()) ||
                        (oldMessageStructure.getPendingDispatchMessageId() != null && oldMessageStructure.getPendingDispatchMessageId().equals(messageStructure.getPendingDispatchMessageId())))
                {
                    Logger.log("ConversationMessagesCacheWrapper",
                            "pendingDispatchMessageDebug:     addMessageToList -  - skipped entry with id = " + oldMessageStructure.getMessageId() +
                            " and pendingDispatchMessageId = " + oldMessageStructure.getPendingDispatchMessageId());
                    // If a placeholder was removed above and a duplicate still exists, the
                    // incoming message takes the duplicate's slot and is not inserted again.
                    if(hasBeenRemoved)
                    {
                        messagesList.set(i, messageStructure);
                        return true;
                    }

                    // Plain duplicate: the list is left untouched and the caller is told nothing
                    // changed.
                    return false;
                }
            }

            if (messagesList.isEmpty())
            {
                messagesList.add(messageStructure);
            }
            else if (messagesList.get(messagesList.size() - 1).getDateCreatedAt() != null && messagesList.get(messagesList.size() - 1).getDateCreatedAt().after(messageStructure.getDateCreatedAt()))
            {
                // Older messages sit at the end, so a message older than the last entry is
                // appended. For example, a last entry dated 5 and a new message dated 3 give [...,
                // 5, 3].
                messagesList.add(messageStructure);

            }
            else if(messagesList.size() == 1)
            {
                // The single entry is not newer than the message, or it has no date, so the
                // message goes in front as the newer of the two.
                messagesList.add(0, messageStructure);
            }
            else
            {
                // Forward scan from the newest entry: the message is inserted before the first
                // entry older than it, or appended at the end if none is.
                if (shouldLimitLoading)
                {
                    // For example, with dates [10, 8, 5] and a new message dated 7, the scan
                    // passes 10 and 8 and then inserts before 5, giving [10, 8, 7, 5]. Entries
                    // without a date are passed over.
                    for (int i = 0; i < messagesList.size(); i++)
                    {
                        Date dateCreatedAt = messagesList.get(i).getDateCreatedAt();
                        if (dateCreatedAt != null && dateCreatedAt.before(messageStructure.getDateCreatedAt()))
                        {
                            messagesList.add(i, messageStructure);
                            break;
                        }
                        // Reached when no dated entry is older than the message, for instance when
                        // the last entry has the same date or no date. The message is then
                        // appended.
                        if (i == messagesList.size() - 1)
                        {
                            messagesList.add(messageStructure);
                            break;
                        }
                    }
                }
                else
                {
                    // Scans backwards from the second-last entry, because the last one was already
                    // found not to be newer. The message goes right after the nearest entry newer
                    // than it. For example, 9 into [10, 8, 5] checks 8 and then 10, and inserts at
                    // index 1, giving [10, 9, 8, 5].
                    for (int i = messagesList.size() - 2; i >= 0; i--)
                    {
                        Date dateCreatedAt = messagesList.get(i).getDateCreatedAt();
                        if (dateCreatedAt != null && dateCreatedAt.after(messageStructure.getDateCreatedAt()))
                        {
                            messagesList.add(i + 1, messageStructure);
                            break;
                        }
                        // No entry was newer, so the message becomes the newest at the front. For
                        // example, 12 into [10, 8, 5] gives [12, 10, 8, 5].
                        if(i == 0)
                        {
                            messagesList.add(i, messageStructure);
                        }
                    }
                }
            }
            // Counts each inserted message once. If Jackson applies the "total" key after
            // "messages", setTotal replaces this running count.
            total++;
        }

        return true;
    }

    /**
     * Merges a batch in the given order and returns true if at least one message was added or
     * replaced. For each newly merged marketing message, it also starts a load of the linked
     * profile when that profile's slug has no cached status code. A null or empty batch reports no
     * change.
     */
    public boolean addMessagesToListAndReportChanges(ArrayList<MessageStructure> messagesList)
    {
        if (messagesList != null && !messagesList.isEmpty())
        {
            boolean changedList = false;
            for (MessageStructure messageStructure : messagesList)
            {
                boolean changed = false;
                // A message is merged only if its type maps to a known ChatMessageTypeIdentifier.
                // A marketing message is merged only when it carries marketing content. Any other
                // message is dropped without counting as a change.
                if(ChatMessageTypeIdentifier.fromInt(messageStructure.getType()) != null &&
                    (ChatMessageTypeIdentifier.fromInt(messageStructure.getType()) != ChatMessageTypeIdentifier.MARKETING_MESSAGE || messageStructure.getMarketingMessageContent() != null ))
                    changed = addMessageToList(messageStructure, false, null);

                if (changed)
                {
                    if (messageStructure.getMarketingMessageContent() != null)
                    {
                        // The slug is taken from the marketing button's deep link. A profile load
                        // starts only when a slug was found and DataCachingManager holds no status
                        // code for it yet.
                        String masterSlug = DataCachingManager.getInstance().extractSlugFromUrl(messageStructure.getMarketingMessageContent().getButtonDeepLink());
                        if (masterSlug != null && !DataCachingManager.getInstance().hasStatusCode(masterSlug))
                        {
                            DataService.getInstance().loadProfileBySlug(masterSlug);
                        }
                    }
                    changedList = true;
                }
            }
            return changedList;
        }
        return false;
    }

    /**
     * super.clone copies fields shallowly, so the two profiles stay shared with the original. Only
     * the messages list is rebuilt, with a deep copy of each message taken while the original list
     * is locked.
     */
    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException
    {
        ConversationMessagesResponse newConversationMessagesResponse = (ConversationMessagesResponse) super.clone();
        newConversationMessagesResponse.messagesList = new ArrayList<>();
        synchronized (messagesList)
        {
            for(MessageStructure messageStructure : messagesList)
            {
                newConversationMessagesResponse.messagesList.add((MessageStructure) DeepCopyHelper.copy(messageStructure));
            }
        }
        return newConversationMessagesResponse;
    }

    @JsonProperty("id")
    public int getId()
    {
        return id;
    }

    public boolean getIsPendingDispatchConversation()
    {
        return isPendingDispatchConversation;
    }

    @JsonProperty("lastdate")
    public long getLastdate()
    {
        return lastdate;
    }

    @JsonProperty("limit")
    public int getLimit()
    {
        return limit;
    }

    @JsonProperty("master")
    public UserProfileObjectForMessageResponse getMasterProfile()
    {
        return masterProfile;
    }

    @JsonProperty("message_length")
    public int getMessage_length()
    {
        return message_length;
    }

    @JsonProperty("message_price")
    public int getMessage_price()
    {
        return message_price;
    }

    /**
     * Returns the live list, not a copy. Code that walks or changes it at the same time as the
     * methods here should lock on the list as they do.
     */
    @JsonProperty("messages")
    public ArrayList<MessageStructure> getMessagesList()
    {
        return messagesList;
    }

    @JsonProperty("slave")
    public UserProfileObjectForMessageResponse getSlaveProfile()
    {
        return slaveProfile;
    }

    @JsonProperty("total")
    public int getTotal()
    {
        return total;
    }

    /**
     * Marks each unconfirmed GALLERY_REQUEST entry whose isMaster() is false as confirmed, and
     * returns true if any entry changed. Unlike the read markers, it checks the whole list without
     * stopping early.
     */
    public boolean markAllIncomingGalleryRequestsAsResponded()
    {
        boolean needsUpdate = false;
        synchronized (messagesList)
        {
            for (int i = 0; i < messagesList.size(); i++)
            {
                MessageStructure oldMessageStructure = messagesList.get(i);

                if (ChatMessageTypeIdentifier.fromInt(oldMessageStructure.getType()) == ChatMessageTypeIdentifier.GALLERY_REQUEST &&
                    !oldMessageStructure.isMaster() && !oldMessageStructure.getMessageContent().getConfirmed())
                {
                    oldMessageStructure.getMessageContent().setConfirmed(true);
                    messagesList.set(i, oldMessageStructure);

                    needsUpdate = true;
                }
            }
        }
        return needsUpdate;
    }

    /**
     * Marks unread entries whose isMaster() is true as read, walking from the newest, and returns
     * true if any entry changed.
     */
    public boolean markAllMessagesAsReadByChatPartner()
    {
        boolean needsUpdate = false;
        synchronized (messagesList)
        {
            for (int i = 0; i < messagesList.size(); i++)
            {
                MessageStructure oldMessageStructure = messagesList.get(i);
                if (oldMessageStructure.isMaster())
                {
                    if (oldMessageStructure.isRead())
                    {
                        // The first master entry that is already read ends the walk, and older
                        // master entries are left as they are. For example, master entries unread,
                        // unread, read, unread get only the first two marked.
                        break;
                    }

                    needsUpdate = true;

                    oldMessageStructure.setIsRead(true);
                    messagesList.set(i, oldMessageStructure);
                }
            }
        }
        return needsUpdate;
    }

    /**
     * Same walk as markAllMessagesAsReadByChatPartner, applied to entries whose isMaster() is
     * false. Unread ones are marked read until the first already-read one stops the scan.
     */
    public boolean markAllMessagesAsReadByMe()
    {
        boolean needsUpdate = false;
        synchronized (messagesList)
        {
            for (int i = 0; i < messagesList.size(); i++)
            {
                MessageStructure oldMessageStructure = messagesList.get(i);
                if (!oldMessageStructure.isMaster())
                {
                    if (oldMessageStructure.isRead())
                    {
                        break;
                    }

                    needsUpdate = true;

                    oldMessageStructure.setIsRead(true);
                    messagesList.set(i, oldMessageStructure);
                }
            }
        }
        return needsUpdate;
    }

    /**
     * Removes the first entry whose pending-dispatch id equals the argument and returns whether
     * one was found. A null argument matches nothing, and total is left as it is.
     */
    public boolean removePendingDispatchMessage(String pendingDispatchMessageId)
    {
        boolean hasBeenRemoved = false;
        synchronized (messagesList)
        {
            for(int i = 0; i < messagesList.size(); i++)
            {
                MessageStructure messageStructure = messagesList.get(i);
                if(messageStructure.getPendingDispatchMessageId() != null && messageStructure.getPendingDispatchMessageId().equals(pendingDispatchMessageId))
                {
                    messagesList.remove(i);
                    hasBeenRemoved = true;
                    break;
                }
            }
        }
        return hasBeenRemoved;
    }

    @JsonProperty("id")
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Second JSON name for the same id field, so a response that sends "conversation_id" instead
     * of "id" still fills it. When both keys appear, whichever Jackson applies last wins.
     */
    @JsonProperty("conversation_id")
    public void setId_fixNamingProblemOfServer(int id)
    {
        this.id = id;
    }

    public void setIsPendingDispatchConversation(boolean isPendingDispatchConversation)
    {
        this.isPendingDispatchConversation = isPendingDispatchConversation;
    }

    @JsonProperty("lastdate")
    public void setLastdate(long lastdate)
    {
        this.lastdate = lastdate;
    }

    @JsonProperty("limit")
    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    @JsonProperty("master")
    public void setMasterProfile(UserProfileObjectForMessageResponse masterProfile)
    {
        this.masterProfile = masterProfile;
    }

    @JsonProperty("message_length")
    public void setMessage_length(int message_length)
    {
        this.message_length = message_length;
    }

    @JsonProperty("message_price")
    public void setMessage_price(int message_price)
    {
        this.message_price = message_price;
    }

    /**
     * Merges into the current list instead of replacing it. The incoming array is reversed in
     * place, which changes the caller's list, and is then merged entry by entry. Duplicates are
     * skipped and each new message increments total.
     */
    @JsonProperty("messages")
    public void setMessagesList(ArrayList<MessageStructure> messagesList)
    {
        Collections.reverse(messagesList);
        addMessagesToListAndReportChanges(messagesList);
    }

    @JsonProperty("slave")
    public void setSlaveProfile(UserProfileObjectForMessageResponse slaveProfile)
    {
        this.slaveProfile = slaveProfile;
    }

    @JsonProperty("total")
    public void setTotal(int total)
    {
        this.total = total;
    }
}
