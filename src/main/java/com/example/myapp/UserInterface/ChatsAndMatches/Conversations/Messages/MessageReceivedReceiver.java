/*
 * Handles a broadcast that carries a new chat message. If the fragment is still attached and the
 * message belongs to the open conversation, the conversation is marked as read and the new-message
 * scroll handling is scheduled. The message must arrive as a MessageStructure in the data extra;
 * an extra of any other type is ignored.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataCachingManager;

// ---------------------------------------------------------------------------
// Broadcast receiver — message received
// ---------------------------------------------------------------------------
class MessageReceivedReceiver extends BroadcastReceiver {
    MessageReceivedReceiver(ChatviewRedesignedFragment fragment) {
        this.fragment = fragment;
    }

    private final ChatviewRedesignedFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early when the activity is gone or finishing, or when the fragment is detached
        // or being removed, so no UI work runs on a screen that is closing.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached() || fragment.isRemoving()) {
            return;
        }
        Logger.log("ChatviewRedesignedFragment", "newMessageBadgeDebug:      - _handleSocketMessageReceived() - calling _handleMarkingConversationAsReadByMe()");
        if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")
                && intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof MessageStructure) {
            MessageStructure message = (MessageStructure) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
            if (message == null) {
                return;
            }
            ConversationMessagesResponse conversation = DataCachingManager.getInstance().getConversationMessagesResponseBySlug(fragment._userToChatWithSlug);
            // With no cached conversation for the partner slug, every message counts as current.
            // Otherwise the message's conversation id must equal the cached id: a message with id
            // 42 against a cached id of 42 is handled, and one with 43 is dropped.
            boolean isForCurrentConversation = conversation == null || message.getConversationId() == conversation.getId();
            if (isForCurrentConversation) {
                // The message is marked read at once. The new-message scroll handling waits 500 ms on the
                // fragment's handler and uses the flag from this message.
                fragment._handleMarkingConversationAsReadByMe();
                fragment._chatHandler.postDelayed(() -> fragment.handleScrollForNewMessage(message.isMaster()), 500L);
            }
        }
    }
}
