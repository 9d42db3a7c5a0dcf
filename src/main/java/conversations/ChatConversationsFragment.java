/*
 * Shows the chat conversations as a paged list with pull-to-refresh, filled from a shared cache
 * and loaded from the data service in pages of 30. Most work is driven by local broadcasts.
 * requestConversations asks for a page, the finished broadcast stores the server total and calls
 * checkForListUpdate, and that method either re-requests from offset 0 when the cache is empty or
 * dirty, or attaches ConversationsListAdapter while the conversations page is current. A scroll
 * listener asks for the next page as the user nears the end. Data receivers and the refresh
 * listener are active between onResume and onPause; the scroll-to-top receiver is active between
 * onStart and onStop.
 */
package conversations;

import app.util.Logger;

import R.PlaceholderAdapter;
import R.ConversationsListAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;

public class ChatConversationsFragment extends BaseFragment {

    private View rootView = null;
    private MyRecyclerView recyclerView;
    private ConversationsListAdapter conversationsAdapter;

    /**
     * Last visible item position seen by the scroll listener. The paging check runs only when this
     * changes, so repeated scroll events at the same position cannot send the same request twice.
     */
    private int lastVisiblePosition = 0;
    /**
     * Total reported by the most recent finished-list broadcast, or 0 when that extra is missing.
     * Paging stops once the adapter's conversation count equals it.
     */
    private int serverTotalCount = 0;

    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        // The toolbar comes from BaseFragment and may be absent, so the title is set only when it
        // exists.
        if (toolbar != null) {
            String title = getString(StyleResourceIds.conversationsTitle);
            toolbar.setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.log("ChatConversationsFragment", "ConversationsDebug:     onCreateView()");
        setHasOptionsMenu(true);

        rootView = inflater.inflate(LayoutIds2.chatConversationsFragment, container, false);
        recyclerView = rootView.findViewById(ResourceIds.conversationsRecyclerView);

        final MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // The bottom navigation height is read once, here, and passed as the decoration's header
        // height. In the non-compact mode it sets the space below the footer and below the last
        // entry.
        recyclerView.addItemDecoration(new ConversationsListItemDecoration(MyApplication.getInstance(), MainActivity.getInstance().bottomNavigation.getHeight()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with a placeholder adapter. checkForListUpdate and initListAdapter treat any
        // adapter other than conversationsAdapter as not set, and they swap in the real one later.
        recyclerView.setAdapter(new PlaceholderAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Stays null until initListAdapter runs, so no paging happens while the
                // placeholder is showing.
                final RecyclerView.Adapter adapter = conversationsAdapter;
                if (adapter != null) {

                    final int currentItemCount = adapter.getItemCount();
                    final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // position from which more conversations are requested:
                    // 6 for short lists, else 80% of the items
                    final int threshold = (currentItemCount <= 30)
                            ? 6
                            : (int) Math.round(currentItemCount * 0.8);


                    // request conversations if necessary
                    if (lastVisiblePosition != lastVisibleItemPosition) {
                        lastVisiblePosition = lastVisibleItemPosition;

                        // For example, with 50 items the threshold is round(40.0) = 40, so a
                        // request fires once the last visible position reaches 40. With 30 or
                        // fewer items it fires from position 6. The threshold uses the adapter's
                        // item count, while the stop check uses its conversation count.
                        final int conversationCount = conversationsAdapter.getConversationCount();
                        if (lastVisibleItemPosition >= threshold && serverTotalCount != conversationCount) {

                            final boolean isRadarDirty = DataCachingManager.getInstance().isRadarDirty();
                            final int firstFullyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                            // A dirty cache reloads from offset 0 instead of appending, so the
                            // next page is not built on stale entries.
                            if (isRadarDirty) {

                                // dirty cache: request again from the start
                                requestConversations(0);

                            } else {
                                // The next page starts at the current conversation count. It is
                                // requested only when the layout manager reports a real position
                                // and not RecyclerView.NO_POSITION (-1).
                                if (firstFullyVisibleItemPosition >= 0) {
                                    requestConversations(conversationCount);
                                }
                            }
                        }
                    }
                }
            }
        });
        // With no item animator, adapter updates redraw rows without change animations.
        recyclerView.setItemAnimator(null);

        // Must be assigned before onResume. registerReceivers sets its refresh listener, and
        // requestConversations reads isRefreshing on it.
        swipeRefreshLayout = rootView.findViewById(ResourceIds.conversationsSwipeRefreshLayout);

        return rootView;
    }

    @Override
    public void onPause() {
        Logger.log("ChatConversationsFragment", "ConversationsDebug:     onPause()");
        unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("ChatConversationsFragment", "ConversationsDebug:     onResume()");
        // Receivers are registered before checkForListUpdate below, so the finished broadcast of
        // any request it starts is caught.
        registerReceivers();
        super.onResume();

        if (conversationsAdapter != null) {
            // First redraws the attached adapter from the cache as it stands, before deciding
            // whether to fetch.
            conversationsAdapter.updateListAndNotify();
        }
        checkForListUpdate(true);

        if (!SharedPreferencesManager.getInstance().hasSeenConversationsListPage()) {
            SharedPreferencesManager.getInstance().setHasSeenConversationsListPage(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered for the whole started period, which is longer than the data receivers, so
        // scroll-to-top requests are handled even while paused.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(scrollToTopReceiver, new IntentFilter("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(scrollToTopReceiver);
    }

    private void registerReceivers() {
        // Three different actions share one receiver. Each needs its own registration because each
        // filter holds a single action.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedListChangedReceiver, new IntentFilter("NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedListChangedReceiver, new IntentFilter("NOTIF_API_GET_CHAT_MARKETING_MESSAGES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedListChangedReceiver, new IntentFilter("NOTIF_CACHED_USERS_LAST_ACTION_AT_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listReceivedReceiver, new IntentFilter("NOTIF_API_GET_CHAT_CONVERSATIONS_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listReceivedReceiver, new IntentFilter("NOTIF_API_GET_CONVERSATIONS_AND_MARKETING_MESSAGES_AS_CHAIN_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(apiErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(fragmentReselectedReceiver, new IntentFilter("NOTIF_FRAGMENT_RESELECTED"));
        // If refresh is blocked or the real adapter is not set yet, the spinner stops at once.
        // Otherwise the list reloads from offset 0, and the spinner stops on the finished
        // broadcast or on a conversations error.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (MainActivity.getInstance().isRefreshBlocked()) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                if (conversationsAdapter != null) {
                    requestConversations(0);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void unregisterReceivers() {
        // LocalBroadcastManager drops every filter registered for a receiver in one call, so one
        // line per receiver is enough.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(cachedListChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(listReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(apiErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(fragmentReselectedReceiver);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }
    }

    /**
     * The flag only decides whether the attached adapter is redrawn from the cache first. The
     * fetch-or-attach decision below runs either way.
     */
    private void checkForListUpdate(boolean showEmptyListMessage) {
        Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _checkForListUpdate()");
        // Broadcasts can arrive while the fragment is leaving. Doing nothing then avoids getString
        // or adapter work on a detached fragment.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
            return;
        }

        final RecyclerView list = recyclerView;
        if (list == null || list.getAdapter() == null) {
            // list is not ready
        } else {
            // update conversationsAdapter if allowed
            if (showEmptyListMessage && conversationsAdapter != null && conversationsAdapter == recyclerView.getAdapter()) {
                Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _checkForListUpdate() - calling _diffUtilsConversationsListAdapter.updateListAndNotify()");
                conversationsAdapter.updateListAndNotify();
            }
        }

        // A missing or dirty cache always triggers a first-page request. Attaching the adapter
        // waits for a later call that finds valid data.
        if (DataCachingManager.getInstance().getConversationResponses() == null || DataCachingManager.getInstance().isRadarDirty()) {
            // list is null or dirty
            Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _checkForListUpdate() - list is null or must be refreshed()");
            requestConversations(0);
        } else {
            // list is not null and does not need to be refreshed
            if (isConversationsPageShown()) {
                Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");
                // set up the list adapter only while the conversations list page is shown
                initListAdapter();
            }
        }
    }

    /**
     * Creates the adapter once and reuses it for the fragment's lifetime. It then attaches it
     * unless it is already the RecyclerView's adapter.
     */
    private void initListAdapter() {
        Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _initListAdapter()");

        if (conversationsAdapter == null) {
            Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _initListAdapter() - _conversationListAdapter == null");
            String headerText = getString(StyleResourceIds.conversationsHeaderText);
            conversationsAdapter = new ConversationsListAdapter(getContext(), false, 0, true, headerText, true, null, false, null);
        }

        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() == conversationsAdapter) {
            // adapter is already set - return early
            return;
        }

        Logger.log("ChatConversationsFragment", "diffUtilsConversationsDebug:     _initListAdapter() - _diffUtilsConversationsListAdapter was not set correctly");

        recyclerView.setAdapter(conversationsAdapter);
    }

    private boolean isConversationsPageShown() {
        return NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST;
    }

    /**
     * Requests 30 conversations starting at offset. Offsets above 1010 are ignored: offset 990
     * still asks for entries 990–1019, but 1020 returns without a request.
     */
    private void requestConversations(int offset) {
        Logger.log("ChatConversationsFragment", "ConversationsDebug:     _requestConversations(offset = " + offset + ")");

        final int MAX_OFFSET = 1010;
        if (offset > MAX_OFFSET) {
            return;
        }

        final DataService dataService = DataService.getInstance();

        // show the loading symbol unless the swipe refresh layout is already refreshing
        final boolean hideScreenWhileLoading = !swipeRefreshLayout.isRefreshing() && (offset == 0 || offset >= 30);
        // For example, offset 12 (a partial first page) shows no loading symbol, while offsets 0
        // and 30 do, unless the swipe spinner is already visible.
        if (hideScreenWhileLoading) {
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false, false);
        }

        // Offset 0 uses the dedicated first-page call; every other offset uses the paged call.
        if (offset == 0) {
            dataService.requestFirstConversationsPage(30);
        } else {
            dataService.requestConversationsPage(30, offset);
        }
    }

    /**
     * Redraws and re-checks the list whenever cached conversations, marketing messages or users'
     * last-action times change.
     */
    private final BroadcastReceiver cachedListChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            Serializable anyObjectData = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
            // A last-action change that carries this list's own identifier is skipped, so the list
            // does not re-run its update for that change.
            if (anyObjectData instanceof LastActionSourceIdentifier && (LastActionSourceIdentifier) anyObjectData == LastActionSourceIdentifier.CHAT_CONVERSATIONS_LIST_LAST_ACTION_DATE) {
                // ignore changes of the conversations list's own last action date
            } else {
                Logger.log("ChatConversationsFragment", "ConversationsDebug:     _handleCachedChatConversationsListChanged() " + anyObjectData);
                checkForListUpdate(true);
            }
        }
    };

    private final BroadcastReceiver listReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("ChatConversationsFragment", "ConversationsDebug:     _handleConversationListReceived()");
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            // Paging in the scroll listener compares against this value, so it must be set before
            // the list update below.
            serverTotalCount = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            NavigationManager.getInstance().hideLoadingSymbol();

            // Passing false skips the redraw of an already attached adapter. Only the
            // fetch-or-attach step runs.
            checkForListUpdate(false);
        }
    };

    private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("ChatConversationsFragment", "ConversationsDebug:     _handleApiError()");
            if (getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving()) {
                return;
            }

            // handle conversation list request errors
            DataServiceGlobals.RequestIdentifier requestIdentifier = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            // A missing extra casts to null and fails this check. Errors from other requests leave
            // the spinner untouched.
            if (requestIdentifier == DataServiceGlobals.RequestIdentifier.ChatConversations) {
                // request failed -> stop refreshing
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Both this receiver and scrollToTopReceiver call BaseFragment's scrollListToTop. This one is
     * active only while resumed, the other while started.
     */
    private final BroadcastReceiver fragmentReselectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("ChatConversationsFragment", "_handleFragmentReselected");
            scrollListToTop(recyclerView);
        }
    };

    private final BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("ChatConversationsFragment", "_handleScrollToTop");
            scrollListToTop(recyclerView);
        }
    };

}
