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
        // stickerGroupRestoreHandler is reset first, so only the latest page restore stays pending, and it runs
        // after 700 ms.
        (HandlerManager.getInstance().stickerGroupRestoreHandler = HandlerManager.getInstance()
                .resetHandler(HandlerManager.getInstance().stickerGroupRestoreHandler))
                .postDelayed(() -> {
                    try {
                        if (fragment._lastSelectedStickerGroupPosition != -1) {
                            fragment._stickersViewPager.setCurrentItem(fragment._lastSelectedStickerGroupPosition);
                        }
                        // This is assigned even when the stored group is -1, so currentPage[0] can
                        // become -1. The stored group is then reset, so a stored page is restored only
                        // once. Exceptions in the restore are swallowed.
                        fragment._lastSelectedStickerPosition[0] = fragment._lastSelectedStickerGroupPosition;
                        fragment._lastSelectedStickerGroupPosition = -1;
                    } catch (Exception ignored) { }
                }, 700L);

        fragment.closePreviewLayout(false);
        if (fragment._messageInputEditText != null) {
            // The input is re-enabled, emptied, made fully opaque and focusable, and then focused.
            fragment._messageInputEditText.getText().clear();
            AppUtils.setTextAlpha(fragment._messageInputEditText, 1.0F);
            fragment._messageInputEditText.setClickable(true);
            fragment._messageInputEditText.setFocusableInTouchMode(true);
            fragment._messageInputEditText.setFocusable(true);
            fragment._messageInputEditText.requestFocus();
        }
        if (fragment._userToChatWithSlug != null) {
            // Cached values for this slug are removed on every open broadcast.
            DataCachingManager.getInstance().removeSlugValues(fragment._userToChatWithSlug);
        }
        fragment.scrollToEndOfMessagesDelayed(true, 500L);
    }
}
