/*
 * Shows the help bot's marketing messages in a reverse-ordered recycler list that stays
 * transparent until it fades in. onResume registers local broadcast receivers, the scroll listener
 * and the label click handler, then runs checkForListUpdate. That method creates or reattaches the
 * adapter and either asks the data service for fresh messages, when the cached list is at least
 * five minutes old, or pushes the cached list into the adapter. The receivers react to list
 * changes, finished or failed requests and coupon results by re-running that check, hiding the
 * loading symbol or rebinding every row. onPause detaches everything, and onDestroyView drops the
 * view, recycler and adapter so that the next view builds a new adapter.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.Logger;

import app.text.StringUtils;

import R.MarketingMessagesAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MenuIds;
import com.example.myapp.StyleResourceIds;
import app.registration3.BasicRegistrationInformation;

import java.io.Serializable;
import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class HelpBotMessagesFragment extends BaseFragment
{
    // Whether the list has already been scrolled to the newest message once
    private boolean listInitialized;
    /**
     * Set by attachListeners and cleared by detachListeners; tracks whether the receivers and view
     * listeners are currently registered.
     */
    private boolean listenersAttached;

    // Label that scrolls back to the newest message when tapped
    private TextView newestMessageLabel;

    // Holds the title of this view
    private String title = null;

    // Holds the recycler for the messages list
    private MyRecyclerView recyclerView;
    
    // Layout manager for the message recycler view
    private MyLinearLayoutManager layoutManager;

    //
    // Important: Data-agnostic adapter that interfaces data structure with view utilization for the recycler view
    //
    private MarketingMessagesAdapter adapter;

    // Root view of this fragment
    private View rootView;

    /**
     * Both flags start false, so the first onResume attaches listeners and the first load from
     * cache jumps to the newest message.
     */
    public HelpBotMessagesFragment()
    {
        super();

        listInitialized = false;
        listenersAttached = false;
    }

    //
    // Scrolling listener
    //
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            if (layoutManager != null)
            {
                Logger.log("MarketingMessagesFragment", "scrollDebug:    _messagesListScrollListener - onScrolled");

                int currentFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                Logger.log("MarketingMessagesFragment", "scrollDebug:    _messagesListScrollListener - onScrolled - currentFirstVisiblePosition = " + currentFirstVisiblePosition);

                // With the reverse layout, position 0 sits at the bottom edge, so once it is the
                // first visible item the newest message is on screen and the label that leads to
                // it is hidden.
                if (currentFirstVisiblePosition == 0)
                {
                    // Checking first avoids setting the visibility again on every scroll frame.
                    if (newestMessageLabel.getVisibility() != View.GONE)
                    {
                        newestMessageLabel.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    //
    // Slug of the help bot profile whose messages are shown here
    //
    private final String helpBotSlug = "leaffair-help-bot";

    //
    // Cached list changed receiver
    //
    private final BroadcastReceiver cachedListChangedReceiver = new BroadcastReceiver()
    {
        // Acts only while the fragment is attached to a live activity, because checkForListUpdate
        // touches the recycler and adapter; any change to the cached marketing list, or its
        // clearing, re-runs the freshness check.
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() != null &&
                !getActivity().isFinishing() &&
                !isDetached() &&
                !isRemoving())
            {
                Logger.log("MarketingMessagesFragment", "marketingMessagesDebug:      - _handleCachedMarketingMessagesListChanged() - cached list was changed or cleared");

                checkForListUpdate();
            }
        }
    };

    //
    // Messages Receiver
    //
    private final BroadcastReceiver messagesReceivedReceiver = new BroadcastReceiver()
    {
        // Finished requests for any conversation arrive here. Only a response whose slave profile
        // slug matches the help bot's slug hides the loading symbol. Intents without the extra,
        // responses of another type and responses without a slave profile are ignored.
        public void onReceive(Context context, Intent intent)
        {
            if (getActivity() != null &&
                !getActivity().isFinishing() &&
                !isDetached() &&
                !isRemoving())
            {
                Logger.log("MarketingMessagesFragment", "messagesScrollDebug:      - _handleConversationMessagesListReceived()");
                Logger.log("MarketingMessagesFragment", "ConversationMessagesDebug:      - _handleConversationMessagesListReceived()");

                if (intent != null)
                {
                    if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data"))
                    {
                        Serializable response = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");

                        if (response instanceof ConversationMessagesResponse)
                        {
                            Logger.log("MarketingMessagesFragment", "messagesScrollDebug:      - _handleConversationMessagesListReceived() - has extra");

                            if (((ConversationMessagesResponse) response).getSlaveProfile() != null)
                            {
                                // equals is called on the constant, so a null slug on the profile
                                // simply fails the match.
                                if (helpBotSlug.equals(((ConversationMessagesResponse) response).getSlaveProfile().getSlug()))
                                {
                                    Logger.log("MarketingMessagesFragment", "messagesScrollDebug:      - _handleConversationMessagesListReceived() - is same profile");

                                    NavigationManager.getInstance().hideLoadingSymbol();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    //
    // Error Receiver
    //
    private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver()
    {
        // Clears the loading symbol when a chat-messages or chat-conversation request fails, so
        // the spinner shown by requestConversationMessages does not stay up; errors from other
        // request types are left alone.
        public void onReceive(Context context, Intent intent)
        {
            DataServiceGlobals.RequestIdentifier requestIdentifier = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
            HttpStatus statusCode = (HttpStatus)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");

            if (requestIdentifier == DataServiceGlobals.RequestIdentifier.ChatMessages ||
                requestIdentifier == DataServiceGlobals.RequestIdentifier.ChatConversation)
            {
                NavigationManager.getInstance().hideLoadingSymbol();
            }
        }
    };

    //
    // Coupon Code Validate Receiver
    //
    private final BroadcastReceiver couponValidateReceiver = new BroadcastReceiver()
    {
        // A validated coupon can change how rows render, so every row from 0 to getItemCount() is
        // rebound, but only while the main activity is in the foreground and an adapter exists.
        public void onReceive(Context context, Intent intent)
        {
            if (MainActivity.getInstance().isInForeground() &&
                adapter != null)
            {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        }
    };

    //
    // Coupon Code Redeem Receiver
    //
    private final BroadcastReceiver couponRedeemReceiver = new BroadcastReceiver()
    {
        // Same full rebind as the validate receiver, triggered when a redeem request finishes.
        public void onReceive(Context context, Intent intent)
        {
            if (MainActivity.getInstance().isInForeground() &&
                adapter != null)
            {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        }
    };

    // Attach all listeners
    private void attachListeners()
    {
        // Receivers go on the application-wide LocalBroadcastManager and are removed with the same
        // instances in detachListeners; onResume and onPause pair these two calls so each receiver
        // is registered once per resumed period.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(cachedListChangedReceiver, new IntentFilter("NOTIF_CACHED_CHAT_MARKETING_MESSAGES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(messagesReceivedReceiver, new IntentFilter("NOTIF_API_GET_CHAT_MARKETING_MESSAGES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestErrorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(couponRedeemReceiver, new IntentFilter("NOTIF_API_Coupon_Code_Redeem_Request_Finished"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(couponValidateReceiver, new IntentFilter("NOTIF_API_Coupon_Code_Validate_Request_Finished"));

        // The view listeners need the views created in onCreateView; if those are missing, only
        // the receivers are attached.
        if (recyclerView != null)
        {
            recyclerView.addOnScrollListener(scrollListener);
        }

        if (newestMessageLabel != null)
        {
            newestMessageLabel.setOnClickListener(scrollToNewestClickListener);
        }

        listenersAttached = true;

        Logger.log("MarketingMessagesFragment", "transitionDebug:      - _attachListeners() finished");
    }

    /**
     * Requires onCreateView to have run, because initListAdapter uses recyclerView without a null
     * check.
     */
    private void checkForListUpdate()
    {
        Logger.log("MarketingMessagesFragment", "hidingNewestMessageDebug:      - _checkForListUpdate()");

        Logger.log("MarketingMessagesFragment", "chatMessagesCachingDebug:      - _checkForListUpdate()");

        if (getActivity() != null &&
            !getActivity().isFinishing() &&
            !isDetached() &&
            !isRemoving())
        {
            initListAdapter();

            // Important : if the list is older than 5 minutes, we request from server to get the updated version. Otherwise, return the one in cache (this assumes the list is not null and might be loaded)
            long listAgeInMillis = System.currentTimeMillis() - DataCachingManager.getInstance().getMarketingTimestamp().getTime();

            // For example, a timestamp taken 4 minutes ago gives 240000 ms, which is below 300000,
            // so the cache is used; at 5 minutes or more the server is asked again and the
            // receivers handle the result.
            if (listAgeInMillis >= (5 * 60 * 1000)) // This is 5 min in milliseconds
            {
                Logger.log("MarketingMessagesFragment", "chatMessagesCachingDebug:      - _checkForListUpdate() - list is older than 5 minutes and must be refreshed");

                // Refresh list
                requestConversationMessages();
            }
            else
            {
                Logger.log("MarketingMessagesFragment", "chatMessagesCachingDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");

                if (recyclerView != null && recyclerView.getAdapter() != null)
                {
                    if (adapter != null && recyclerView.getAdapter() == adapter)
                    {
                        Logger.log("MarketingMessagesFragment", "newMessageAdapterLoopDebug:      - _checkForListUpdate() | calling updateListAndNotify(false)");

                        // Alpha 0 means the list has not faded in since onCreateView hid it. Only
                        // a non-empty cache with a non-null first entry gets fadeInRunnable, so an
                        // empty cache leaves the list transparent on this path.
                        if (recyclerView.getAlpha() == 0.0f)
                        {
                            ArrayList<?> marketingMessages = DataCachingManager.getInstance().getActiveMarketingMessages();

                            if (marketingMessages != null &&
                                marketingMessages.size() > 0 &&
                                marketingMessages.get(0) != null)
                            {
                                // Fade the list in once it has been updated
                                adapter.updateListAndNotify(false, fadeInRunnable);
                            }
                            else
                            {
                                adapter.updateList(false);
                            }
                        }
                        else
                        {
                            // The list is already visible, so it is updated without another fade.
                            adapter.updateList(false);
                        }
                    }

                    // listInitialized is not reset in onDestroyView, so this jump happens once per
                    // fragment instance rather than once per view.
                    if (!listInitialized)
                    {
                        // Jump to the newest message the first time the list is shown
                        scrollToEndOfMessages(false);
                        listInitialized = true;
                    }
                }
            }
        }
    }

    /**
     * Handed to the adapter's updateListAndNotify. After a 200 ms delay, or 300 ms on low-memory
     * devices, it fades the recycler from alpha 0 to 1 over 200 ms and jumps to position 0. The
     * alpha check makes it do nothing once the list is visible, so repeated calls do not replay
     * the fade.
     */
    private final Runnable fadeInRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            long delay = 200;

            if (MyApplication.getInstance().hasLowMemory())
            {
                delay = 300;
            }

            if (recyclerView != null &&
                recyclerView.getAlpha() == 0.0f &&
                MainActivity.getInstance().isInForeground())
            {
                recyclerView.animate().alpha(1.0f).setStartDelay(delay).setDuration(200).start();

                // Uses the layout manager directly; with the reverse layout this shows the bottom,
                // newest end.
                layoutManager.scrollToPosition(0);
            }
        }
    };

    // Scrolls back to the newest message when the label is tapped
    private final View.OnClickListener scrollToNewestClickListener = view ->
    {
        // Reacts only to the newest-message label and jumps without animation; the scroll listener
        // then hides the label once position 0 is the first visible item.
        if (getActivity() != null &&
            !getActivity().isFinishing() &&
            !isDetached() &&
            !isRemoving())
        {
            if (view.getId() == ResourceIds.newestMessageLabel)
            {
                recyclerView.scrollToPosition(0);
            }
        }
    };

    // Detach all listeners
    private void detachListeners()
    {
        // Mirrors attachListeners by removing every receiver registered there, so no broadcast
        // reaches the fragment while it is paused. The view listeners and any toolbar click
        // listener are dropped as well.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(cachedListChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(messagesReceivedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestErrorReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(couponValidateReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(couponRedeemReceiver);

        if (recyclerView != null)
        {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        if (newestMessageLabel != null)
        {
            newestMessageLabel.setOnClickListener(null);
        }

        if (toolbar != null)
        {
            toolbar.setOnClickListener(null);
        }

        listenersAttached = false;

        Logger.log("MarketingMessagesFragment", "transitionDebug:      - _detachListeners() finished");
    }

    /**
     * Creates the adapter lazily, so after onDestroyView nulls it the next view gets a fresh one.
     * RecyclerView only allows stable IDs to be turned on while the adapter has no observers,
     * which the hasObservers check covers. When the cache already holds message contents, the list
     * is loaded at once with the fade-in.
     */
    private void initListAdapter()
    {
        Logger.log("MarketingMessagesFragment", "hidingNewestMessageDebug:      - _initListAdapter()");

        Logger.log("MarketingMessagesFragment", "chatMessagesCachingDebug:      - _initListAdapter()");

        if (adapter == null)
        {
            adapter = new MarketingMessagesAdapter(getActivity(), helpBotSlug, title, null);

            if (!adapter.hasObservers())
            {
                adapter.setHasStableIds(true);
            }
            
            if (DataCachingManager.getInstance().getMarketingMessageContents() != null &&
                DataCachingManager.getInstance().getMarketingMessageContents().size() > 0)
            {
                adapter.updateListAndNotify(false, fadeInRunnable);
            }
        }

        // Setting the same adapter again would make the recycler reset its views, so the call is
        // skipped when this adapter is already attached.
        if (recyclerView.getAdapter() != null &&
            recyclerView.getAdapter() == adapter)
        {
            return;
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Called because onCreate enables the options menu; it inflates the marketing-messages menu
     * and hands the result to onCreateOptionsMenuFinished.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuIds.marketingMessagesMenu, menu);

        onCreateOptionsMenuFinished(menu);
    }

    // Tells repository to request conversation messages
    private void requestConversationMessages()
    {
        // Shows a loading symbol and then asks the data service for the marketing messages. The
        // finished and error receivers hide the symbol when a matching broadcast arrives, and
        // onResume also hides it after two seconds.
        Logger.log("MarketingMessagesFragment", "chatMessagesCachingDebug:      - _requestConversationMessages()");

        NavigationManager.getInstance().showLoadingSymbol(false);

        DataService.getInstance().requestMarketingMessages(null);
    }

    /**
     * Scrolls to position 0, the bottom end of the reverse layout. It acts only when the list has
     * items, the main activity is in the foreground and loaded, and the layout manager is
     * attached, not smooth scrolling and not in a layout pass. Otherwise it does nothing, and any
     * exception is swallowed.
     */
    private void scrollToEndOfMessages(boolean smooth)
    {
        Logger.log("MarketingMessagesFragment", "userProfileDebug:      - scrollToEndOfMessages()");

        try
        {
            if (recyclerView != null &&
                recyclerView.getAdapter() != null &&
                recyclerView.getAdapter().getItemCount() > 0 &&
                MainActivity.getInstance().isInForeground() &&
                MainActivity.getInstance().isLoaded() &&
                getContext() != null)
            {
                if (recyclerView.getLayoutManager() != null &&
                    recyclerView.getLayoutManager().isAttachedToWindow() &&
                    !recyclerView.getLayoutManager().isSmoothScrolling() &&
                    !recyclerView.isInLayout() &&
                    !recyclerView.isComputingLayout())
                {
                    if (smooth)
                    {
                        if (recyclerView.getLayoutManager() != null)
                        {
                            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(MainActivity.getInstance())
                            {
                                @Override
                                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                                {
                                    // calculateSpeedPerPixel returns milliseconds per pixel, so
                                    // the factor scales scroll time: 250 cached messages give 0.3
                                    // (faster), 100 give 0.8, and 50 or fewer, a missing list or a
                                    // missing response give 1.5 (slower). Exactly 200 messages
                                    // falls in the 0.8 band.
                                    float speed = 1.5f;
                                    if (StringUtils.isNotEmpty(helpBotSlug))
                                    {
                                        if (DataCachingManager.getInstance().getConversationMessagesResponseBySlug(helpBotSlug) != null)
                                        {
                                            ArrayList<MessageStructure> messageStructures =
                                                DataCachingManager.getInstance()
                                                                  .getConversationMessagesResponseBySlug(helpBotSlug)
                                                                  .getMessagesList();

                                            if (messageStructures != null)
                                            {
                                                if (messageStructures.size() > 200)
                                                {
                                                    speed = 0.3f;
                                                }
                                                else if (messageStructures.size() > 50)
                                                {
                                                    speed = 0.8f;
                                                }
                                                else
                                                {
                                                    speed = 1.5f;
                                                }
                                            }
                                            else
                                            {
                                                speed = 1.5f;
                                            }
                                        }
                                        else
                                        {
                                            speed = 1.5f;
                                        }
                                    }
                                    Logger.log("MarketingMessagesFragment", "calculateSpeedPerPixel: " + speed);

                                    return super.calculateSpeedPerPixel(displayMetrics) * speed;
                                }
                            };

                            scroller.setTargetPosition(0);

                            recyclerView.getLayoutManager().startSmoothScroll(scroller);
                        }
                        else
                        {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                    else
                    {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            return;
        }

    }

    private void updateToolbarValues()
    {
        Logger.log("MarketingMessagesFragment", "toolbarSubtitlesDebug:      - updateToolbarValues()");

        if (getActivity() != null &&
            !getActivity().isFinishing() &&
            !isRemoving() &&
            !isDetached())
        {
            if (toolbar != null)
            {
                // A null title is shown as an empty string.
                toolbar.setTitle(title != null ? title : "");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.log("MarketingMessagesFragment", "userProfileDebug:      - onCreate");

        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.log("MarketingMessagesFragment", "transitionDebug:      - onCreateView - imageMessagesEnabled? " + BasicRegistrationInformation.getInstance().shouldEnableImageMessages());

        rootView = inflater.inflate(LayoutIds2.fragmentMarketingMessages, container, false);

        recyclerView = rootView.findViewById(ResourceIds.messagesRecyclerView);
        // Starts fully transparent; fadeInRunnable reveals it once messages are loaded, and
        // checkForListUpdate uses alpha 0 to tell that the fade has not happened yet.
        recyclerView.setAlpha(0);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        layoutManager = new MyLinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout puts position 0 at the bottom, which is why every scroll to the newest
        // message targets position 0.
        layoutManager.setReverseLayout(true);
        // With no item animator, list updates apply without per-item change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(layoutManager);

        newestMessageLabel = rootView.findViewById(ResourceIds.newestMessageLabel);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        try
        {
            // Drops the view references so the destroyed view hierarchy is not held. Nulling the
            // adapter makes initListAdapter build a new one for the next view. Any failure is
            // reported to the crash reporter rather than thrown.
            rootView = null;
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
            recyclerView = null;
            newestMessageLabel = null;
            adapter = null;
        }
        catch (Throwable t)
        {
            CrashReporter.report(t);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Paired with onResume: listeners are detached here and attached again there, so
        // broadcasts are not handled while the fragment is paused.
        toolbar.clearIcons();

        detachListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null)
        {
            // Adjust-resize makes the window shrink for the soft keyboard instead of the keyboard
            // covering the list.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Logger.log("MarketingMessagesFragment", "doubleMessageDebug:      - onResume");

        // Receivers are attached before checkForListUpdate, so a request it starts can report back
        // to them.
        attachListeners();

        // The title is read from resources only once and then kept for later resumes.
        if (title == null)
        {
            title = getString(StyleResourceIds.helpBotTitle);
        }

        updateToolbarValues();

        checkForListUpdate();

        // Two seconds later the loading symbol is hidden if the fragment is still visible, which
        // clears it even when no finished or error broadcast arrives. Any Throwable is swallowed
        // because the fragment may be gone by then.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
        {
            try
            {
                if (!this.isDetached() && !this.isRemoving() && this.isVisible()) NavigationManager.getInstance().hideLoadingSymbol();
            }
            catch (Throwable t)
            {

            }
        }, 2000);

    }
}
