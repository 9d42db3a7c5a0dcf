/*
 * Keeps a process-wide cache of conversation message responses, keyed by the other participant's
 * slug, plus an index from positive conversation id to that slug, so a conversation can be found
 * by either key. Both maps are static, and every method that touches both locks
 * cachedConversationSlugs before _cachedConversationMessagesResponses; keeping that order
 * everywhere stops two threads from deadlocking on the pair. All inserts go through put, which
 * drops responses without a usable slug or whose username starts with "#". Incoming messages and
 * server responses are merged into the cached object in place, so anyone holding a returned
 * response sees later changes.
 */
package com.example.myapp.DataServices.DataModel.Chat;

import app.util.Logger;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;

import java.util.HashMap;

/**
 * The caches are static, so every instance of this class shares the same cached data.
 */
public class ConversationMessagesCacheWrapper {
    public static final String TAG = "ConversationMessagesCacheWrapper";

    // SAVING CONVERSATIONS MESSAGES RESPONSES
    private static final HashMap<String, ConversationMessagesResponse> _cachedConversationMessagesResponses = new HashMap<>(); // key = target user slug !
    /**
     * Conversation id to slug, filled by put only for ids above 0; lookups by id go through this
     * to reach the slug map.
     */
    private static final SparseArray<String> cachedConversationSlugs = new SparseArray<>();

    /**
     * Stores the response under its slug and, when its id is positive, indexes the id too. For
     * example, slug "abc" with id 42 gives "abc" -> response and 42 -> "abc", while id 0 stores
     * only the slug entry. Null responses, missing or empty slugs and usernames starting with "#"
     * are dropped without notice. Callers already hold both locks; taking them again here works
     * because Java monitors are reentrant.
     */
    private void put(ConversationMessagesResponse messagesResponse){
        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                if (messagesResponse != null && messagesResponse.getSlaveProfile() != null && messagesResponse.getSlaveProfile().getSlug() != null && !messagesResponse.getSlaveProfile().getSlug().isEmpty() && !messagesResponse.getSlaveProfile().getUsername().startsWith("#")) {
                    _cachedConversationMessagesResponses.put(messagesResponse.getSlaveProfile().getSlug(), messagesResponse);
                    // Re-putting a response after its id changes adds the new id mapping, and an
                    // older id for the same slug stays in the index.
                    if(messagesResponse.getId() > 0) {
                        cachedConversationSlugs.put(messagesResponse.getId(), messagesResponse.getSlaveProfile().getSlug());
                    }
                }
            }
        }
    }

    // =========================================================================================
    //  PUBLIC FUNCTIONS
    // =========================================================================================

    public String addNewMessageToCacheAndReturnSlugIfConversationExists(@NonNull MessageStructure messageStructure, @Nullable String userId, @Nullable String conversationSlug) {
        // Adds an incoming message to its cached conversation and returns that conversation's
        // slug, or null when nothing was added.
        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                ConversationMessagesResponse conversationMessagesResponse;
                // A non-empty slug takes precedence; only without one is the message's own
                // conversation id used for the lookup.
                if(conversationSlug != null && !conversationSlug.isEmpty()) {
                    conversationMessagesResponse = getConversationMessagesResponseBySlug(conversationSlug);
                }
                else{
                    conversationMessagesResponse = getConversationMessagesResponseByConversationId(messageStructure.getConversationId());
                }

                // A message whose type has no ChatMessageTypeIdentifier is not added, and null is
                // returned just as when no conversation is cached.
                if (conversationMessagesResponse != null && ChatMessageTypeIdentifier.fromInt(messageStructure.getType()) != null) {
                    conversationMessagesResponse.addMessageToList(messageStructure, true, userId);
                    // Re-putting refreshes the id index, for example when the conversation has
                    // gained a positive id since it was first cached.
                    put(conversationMessagesResponse);
                    return conversationMessagesResponse.getSlaveProfile().getSlug();
                }
                return null;
            }
        }
    }

    /**
     * Adds a locally created, not yet sent message to the conversation cached under the slug,
     * passing no userId, and reports whether it was added. Returns false when the slug is not
     * cached or when ChatMessageTypeIdentifier does not know the message type.
     */
    public boolean addPendingDispatchMessageToCacheIfConversationExistsAndReturnConversationId(String conversationSlug, MessageStructure messageStructure){
        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                ConversationMessagesResponse conversationMessagesResponse = getConversationMessagesResponseBySlug(conversationSlug);

                if (conversationMessagesResponse != null && ChatMessageTypeIdentifier.fromInt(messageStructure.getType()) != null) {
                    conversationMessagesResponse.addMessageToList(messageStructure, true, null);
                    put(conversationMessagesResponse);
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Merges a server response into the cache and returns true when anything cached changed.
     */
    public boolean cacheConversationMessagesResponseAndReportSuccess(ConversationMessagesResponse newConversationMessagesResponse) {
        boolean isCachedChatMessagesUpdated = false;

        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                // A response without a slug is ignored and reports false.
                if(newConversationMessagesResponse.getSlaveProfile() != null && newConversationMessagesResponse.getSlaveProfile().getSlug() != null && !newConversationMessagesResponse.getSlaveProfile().getSlug().isEmpty()) {
                    ConversationMessagesResponse oldConversationMessagesResponse = _cachedConversationMessagesResponses.get(newConversationMessagesResponse.getSlaveProfile().getSlug());
                    if (oldConversationMessagesResponse != null) {
                        // Only the pending-to-real transition is applied; copying the id here lets
                        // the final put index the conversation by that id.
                        if(!newConversationMessagesResponse.getIsPendingDispatchConversation() && oldConversationMessagesResponse.getIsPendingDispatchConversation()){
                            // If a pending dispatch message was successfully dispatched : make the conversation valid
                            oldConversationMessagesResponse.setIsPendingDispatchConversation(false);
                            oldConversationMessagesResponse.setId(newConversationMessagesResponse.getId());
                            isCachedChatMessagesUpdated = true;
                        }

                        if (oldConversationMessagesResponse.getMessage_length() != newConversationMessagesResponse.getMessage_length()) {
                            Logger.log(TAG, "chatMessagesCachingDebug:     " + TAG + " - cacheConversationMessagesResponseAndReportSuccess() - messageLength changed from " + oldConversationMessagesResponse.getMessage_length() + " to " + newConversationMessagesResponse.getMessage_length());

                            oldConversationMessagesResponse.setMessage_length(newConversationMessagesResponse.getMessage_length());
                            isCachedChatMessagesUpdated = true;
                        }
                        if (oldConversationMessagesResponse.getMessage_price() != newConversationMessagesResponse.getMessage_price()) {
                            Logger.log(TAG, "chatMessagesCachingDebug:     " + TAG + " - cacheConversationMessagesResponseAndReportSuccess() - messagePrice changed from " + oldConversationMessagesResponse.getMessage_price() + " to " + newConversationMessagesResponse.getMessage_price());

                            oldConversationMessagesResponse.setMessage_price(newConversationMessagesResponse.getMessage_price());
                            isCachedChatMessagesUpdated = true;
                        }
                        // The cached date is replaced only when the incoming one is earlier; a
                        // later date leaves it unchanged.
                        if (newConversationMessagesResponse.getLastdate() < oldConversationMessagesResponse.getLastdate()) {
                            Logger.log(TAG, "chatMessagesCachingDebug:     " + TAG + " - cacheConversationMessagesResponseAndReportSuccess() - lastDate changed from " + oldConversationMessagesResponse.getLastdate() + " to " + newConversationMessagesResponse.getLastdate());

                            oldConversationMessagesResponse.setLastdate(newConversationMessagesResponse.getLastdate());
                            isCachedChatMessagesUpdated = true;
                        }
                        if (!newConversationMessagesResponse.getSlaveProfile().getSlug().equals(oldConversationMessagesResponse.getSlaveProfile().getSlug())) {
                            Logger.log(TAG, "chatMessagesCachingDebug:     " + TAG + " - cacheConversationMessagesResponseAndReportSuccess() - slaveProfile changed from " + oldConversationMessagesResponse.getSlaveProfile().getSlug() + " to " + newConversationMessagesResponse.getSlaveProfile().getSlug());
                            oldConversationMessagesResponse.setSlaveProfile(newConversationMessagesResponse.getSlaveProfile());

                            isCachedChatMessagesUpdated = true;
                        }
                        if (newConversationMessagesResponse.getMessagesList() != null && newConversationMessagesResponse.getMessagesList().size() > 0) {
                            // The merge call sits left of || so it always runs, even when an
                            // earlier field already set the flag; swapping the operands would skip
                            // merging the messages.
                            isCachedChatMessagesUpdated = oldConversationMessagesResponse.addMessagesToListAndReportChanges(newConversationMessagesResponse.getMessagesList()) || isCachedChatMessagesUpdated;
                        }

                        // Re-put only on change, which also indexes any id the old entry has just
                        // gained.
                        if (isCachedChatMessagesUpdated) {
                            put(oldConversationMessagesResponse);
                        }
                    }
                    else {
                        // A conversation not yet cached is stored after dropping messages with
                        // types unknown to ChatMessageTypeIdentifier; for example, a list typed
                        // known, unknown, known keeps two.
                        newConversationMessagesResponse.getMessagesList().removeIf((MessageStructure messageStructure) -> ChatMessageTypeIdentifier.fromInt(messageStructure.getType()) == null);
                        this.put(newConversationMessagesResponse);
                        isCachedChatMessagesUpdated = true;
                    }
                }
            }
        }

        return isCachedChatMessagesUpdated;
    }

    /**
     * Empties both maps under both locks, so no reader sees one map cleared and the other still
     * filled.
     */
    public void clear(){
        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                cachedConversationSlugs.clear();
                _cachedConversationMessagesResponses.clear();
            }
        }
    }

    /**
     * Two-step lookup, from id to slug and then from slug to response. Returns null for ids of 0
     * or below, for ids never indexed, and for ids whose slug no longer has an entry in the
     * response map.
     */
    public ConversationMessagesResponse getConversationMessagesResponseByConversationId(int id){
        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                if(id > 0) {
                    String conversationSlug = cachedConversationSlugs.get(id);
                    if (conversationSlug != null && !conversationSlug.isEmpty() && _cachedConversationMessagesResponses.containsKey(conversationSlug)) {
                        return _cachedConversationMessagesResponses.get(conversationSlug);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Takes only the response-map lock, the inner lock of the pair, so it can be called from
     * inside the two-lock blocks without breaking the lock order. Returns null for a null, empty
     * or uncached slug.
     */
    public ConversationMessagesResponse getConversationMessagesResponseBySlug(String slug){
        synchronized (_cachedConversationMessagesResponses){
            if(slug != null && !slug.isEmpty() && _cachedConversationMessagesResponses.containsKey(slug)) {
                return _cachedConversationMessagesResponses.get(slug);
            }
            return null;
        }
    }

    /**
     * Removes the slug entry only and leaves the id index as it is;
     * getConversationMessagesResponseByConversationId then returns null for that id, because its
     * slug is no longer in the response map.
     */
    public boolean removeFromCachedConversationMessagesResponses(String conversationSlug){
        synchronized (_cachedConversationMessagesResponses) {
            if(conversationSlug != null && !conversationSlug.isEmpty() && _cachedConversationMessagesResponses.containsKey(conversationSlug)) {
                _cachedConversationMessagesResponses.remove(conversationSlug);
                return true;
            }
            return false;
        }
    }

    /**
     * Returns whether the slug has a cached conversation, re-putting it when it does so that the
     * id index reflects its current id.
     */
    public boolean removePendingDispatchMessageFromCacheIfConversationExistsAndReturnConversationId(String conversationSlug, String pendingDispatchMessageSlug){
        synchronized (cachedConversationSlugs) {
            synchronized (_cachedConversationMessagesResponses) {
                ConversationMessagesResponse conversationMessagesResponse = getConversationMessagesResponseBySlug(conversationSlug);

                if (conversationMessagesResponse != null) {
                    put(conversationMessagesResponse);
                    return true;
                }
                return false;
            }
        }
    }
}
