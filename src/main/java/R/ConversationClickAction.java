/*
 * Runnable that opens the chat page for one conversation; ConversationsListAdapter posts it 150 ms
 * after a conversation row is clicked. It acts only when MainActivity.getInstance().isReady()
 * returns true, and then passes the conversation's slug and username to AppUtils.openChatPage.
 */
package R;

import app.util.AppUtils;

import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.MainActivity;

class ConversationClickAction implements Runnable {
    final ConversationsListAdapter adapter;
    final ConversationResponse currentConversation;

    ConversationClickAction(ConversationsListAdapter ad, ConversationResponse conv) {
        this.adapter = ad;
        this.currentConversation = conv;
    }

    @Override
    public void run() {
        final MainActivity mainActivity =
                MainActivity.getInstance();
        boolean readyForPacedActions =
                mainActivity.isReady();
        if (readyForPacedActions) {
            AppUtils.openChatPage(currentConversation.getSlug(), currentConversation.getUsername());
        }
    }
}
