/*
 * Interface through which chat-view code can set a loading state, show a titled notice and ask for
 * a refresh.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

// ---------------------------------------------------------------------------
// Public callback interface
// ---------------------------------------------------------------------------
public interface ChatviewCallback {
    void setLoading(boolean isLoading);

    void showNotice(String title, String message);

    void onRefresh();
}
