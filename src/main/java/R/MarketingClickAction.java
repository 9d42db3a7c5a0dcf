/*
 * Runnable that shows the marketing messages through AppUtils.showMarketingMessages when
 * MainActivity.getInstance().isReady() returns true. The adapter posts it 150 ms after a marketing
 * row or card is clicked.
 */
package R;

import app.util.AppUtils;

import com.example.myapp.MainActivity;

class MarketingClickAction implements Runnable {
    final ConversationsListAdapter adapter;

    MarketingClickAction(ConversationsListAdapter ad) {
        this.adapter = ad;
    }

    @Override
    public void run() {
        final MainActivity mainActivity =
                MainActivity.getInstance();
        boolean readyForPacedActions =
                mainActivity.isReady();
        if (readyForPacedActions) {
            AppUtils.showMarketingMessages();
        }
    }
}
