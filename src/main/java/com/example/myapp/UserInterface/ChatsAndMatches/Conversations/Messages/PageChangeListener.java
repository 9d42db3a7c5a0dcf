/*
 * Tracks the selected page of the sticker pager and, after a short debounce, animates the matching
 * entry in the sticker group list. The position is written into the fragment's shared
 * _lastSelectedStickerPosition[0] slot on each selection. The delayed runnable reads that slot
 * when it runs, so it uses the latest position rather than the one captured at posting time.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.Logger;

import androidx.viewpager.widget.ViewPager;

import com.example.myapp.HandlerManager;

// ---------------------------------------------------------------------------
// ViewPager page change listener
// ---------------------------------------------------------------------------
class PageChangeListener implements ViewPager.OnPageChangeListener {

    PageChangeListener(ChatviewRedesignedFragment fragment) {
        this.fragment = fragment;
    }

    private final ChatviewRedesignedFragment fragment;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        Logger.log("ChatviewRedesignedFragment", "chatMessagesCachingDebug:      - initStickerViews - onPageSelected - position = " + position);
        fragment._lastSelectedStickerPosition[0] = position;
        // stickerPageScrollHandler is reset before posting, so a burst of page changes leaves only the last
        // animation pending after 100 ms.
        (HandlerManager.getInstance().stickerPageScrollHandler = HandlerManager.getInstance()
                .resetHandler(HandlerManager.getInstance().stickerPageScrollHandler))
                .postDelayed(() -> {
                    // Without an adapter there is nothing to select yet, so the animation is
                    // skipped.
                    if (fragment._stickerGroupRecyclerView.getAdapter() != null) {
                        // itemCount holds the last valid index, not the count. With 5 groups it is
                        // 4, so positions 0 to 4 are animated, and anything outside that range,
                        // such as -1 left by a page restore, is skipped.
                        int itemCount = fragment._stickerGroupRecyclerView.getAdapter().getItemCount() - 1;
                        if (fragment._lastSelectedStickerPosition[0] <= itemCount && fragment._lastSelectedStickerPosition[0] >= 0) {
                            fragment._stickerGroupsAdapter.selectItemAnimated(
                                    fragment._lastSelectedStickerPosition[0],
                                    fragment._stickerGroupRecyclerView.getItemAnimator()
                            );
                        }
                    }
                }, 100L);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
