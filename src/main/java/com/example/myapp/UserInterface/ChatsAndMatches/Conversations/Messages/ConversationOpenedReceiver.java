package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.example.myapp.HandlerManager;
import com.example.myapp.DataServices.DataCachingManager;

// ---------------------------------------------------------------------------
// Broadcast receiver — restores pager page and chat input
// ---------------------------------------------------------------------------
class ConversationOpenedReceiver extends BroadcastReceiver {
    ConversationOpenedReceiver(ChatviewRedesignedFragment fragment) {
        this.fragment = fragment;
    }

    private final ChatviewRedesignedFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached() || fragment.isRemoving()) {
            return;
        }
        ConversationOpenedReceiver receiver = this;
        // handlerA is reset first, so only the latest page restore stays pending, and it runs
        // after 700 ms.
        HandlerManager.getInstance()
                .resetHandler(HandlerManager.getInstance().handlerA)
                .postDelayed(() -> {
                    try {
                        if (receiver.fragment.pendingPage != -1) {
                            receiver.fragment.viewPager.setCurrentItem(receiver.fragment.pendingPage);
                        }
                        // This is assigned even when pendingPage is -1, so currentPage[0] can
                        // become -1. pendingPage is then reset, so a stored page is restored only
                        // once. Exceptions in the restore are swallowed.
                        receiver.fragment.currentPage[0] = receiver.fragment.pendingPage;
                        receiver.fragment.pendingPage = -1;
                    } catch (Exception ignored) { }
                }, 700L);

        fragment.setInputEnabled(true);
        if (fragment.inputField != null) {
            // The input is re-enabled, emptied, made fully opaque and focusable, and then focused.
            fragment.inputField.getText().clear();
            AppUtils.setTextAlpha(fragment.inputField, 1.0F);
            fragment.inputField.setClickable(true);
            fragment.inputField.setFocusableInTouchMode(true);
            fragment.inputField.setFocusable(true);
            fragment.inputField.requestFocus();
        }
        if (fragment.profileSlug != null) {
            // Cached values for this slug are removed on every open broadcast.
            DataCachingManager.getInstance().removeSlugValues(fragment.profileSlug);
        }
        fragment.setBottomBarVisible(true, 500L);
    }
}
