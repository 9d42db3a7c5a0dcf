/*
 * Shows the user's credit history as a list that loads 60 entries per request through DataService
 * and gets results back as local broadcasts. onResume builds the adapter, registers both receivers
 * and the pull-to-refresh listener, then asks for the first page after 200 ms; onPause removes the
 * receivers and the listener again. The scroll listener set up in onCreateView asks for the next
 * page at adapter.getNextOffset() once the last visible row passes a threshold. The finished
 * receiver passes each response and its total count to the adapter and keeps that total, so scroll
 * requests stop once the next offset equals it. Both receivers stop the refresh spinner and hide
 * the shared loading symbol.
 */
package app.credits2;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.myapp.DataServices.DataAdapter.Responses.BalanceReportResponse;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ViewIds;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutResources;
import com.example.myapp.StringResources;

public class CreditsDetailedHistoryFragment extends BaseFragment {

    private View rootView;
    private MyRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CreditsHistoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Last row position the scroll listener saw; a page request is only considered when this
     * changes, so repeated onScrolled calls at the same position do not send duplicate requests.
     */
    private int lastVisiblePosition = 0;
    /**
     * Stays 0 until the first response is handled.
     */
    private int totalCount = 0; // Total count reported by the last credits response



    /*
     *    ------------ Main Functions ------------
     */

    // Configures the credits history adapter
    private void setupAdapter() {
        // The adapter is built once and kept across pause and resume, so rows already loaded
        // survive; it is only attached again when the recycler view holds no adapter or a
        // different one.
        if (adapter == null) {
            adapter = new CreditsHistoryAdapter(getActivity(), null);
            // RecyclerView throws IllegalStateException if stable ids are changed while observers
            // are attached; a newly built adapter has none yet.
            if (!adapter.hasObservers())
                adapter.setHasStableIds(true);
            adapter.setEmptyMessage(MyApplication.getInstance().getString(StringResources.creditsEmptyMessage));
            adapter.setFooter(null);
        }

        // Attach adapter to recycler view
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() != adapter)
            recyclerView.setAdapter(adapter);
    }

    /*
     *    ------------ Broadcast Receivers ------------
     */

    // Handle balance report loaded message
    private final BroadcastReceiver creditsFinishedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the activity is finishing or the fragment is leaving;
            // the UI work is skipped then.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {

                // Pass the loaded credits to the adapter
                if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) {
                    BalanceReportResponse response = (BalanceReportResponse) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                    // Falls back to 0 when the sender adds no count extra.
                    int totalCount = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);

                    // The stored total is only updated when the adapter actually takes the data,
                    // so the paging check compares the total with an offset from the same
                    // response.
                    if (response != null && adapter != null) {
                        adapter.updateBalance(response.getCredits(), totalCount);
                        // Update total count for proper pagination
                        CreditsDetailedHistoryFragment.this.totalCount = totalCount;
                    }
                }

                // Debug logging only; the refresh spinner and loading symbol are cleared even when
                // the broadcast carried no data.
                if (adapter != null)
                    Logger.debug("CreditsDetailedHistoryFragment", "lazyLoadingDebug:     _handleBalanceReportLoaded() - itemsCount = " +
                                    adapter.getItemCount());

                // Stop refresh layout
                refreshLayout.setRefreshing(false);

                // Hide loading spinner
                NavigationManager.getInstance().hideLoadingSymbol();
            }
        }
    };

    // Disable pull to refresh spinner on error
    private final BroadcastReceiver requestErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                // The error broadcast is shared by every request type; the request code extra
                // picks out the ones that belong to this screen.
                DataServiceGlobals.RequestIdentifier requestCode = (DataServiceGlobals.RequestIdentifier) intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                // Only failed credits requests are handled here; errors from other requests leave
                // this screen's spinners unchanged.
                if (requestCode == DataServiceGlobals.RequestIdentifier.Credits) {

                    // Pull to refresh
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);

                    // Hide loading spinner
                    NavigationManager.getInstance().hideLoadingSymbol();
                }
            }
        }
    };



    /*
     *    ------------ Register/Unregister Receivers ------------
     */

    // Register broadcast receiver(s)
    private void registerReceivers() {
        // Registered in onResume and removed in onPause, so results are only handled while the
        // fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                creditsFinishedReceiver,
                new IntentFilter("NOTIF_API_Credits_Finished"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                requestErrorReceiver,
                new IntentFilter("NOTIF_API_REQUEST_ERROR"));

        // Listen to pull down events and reload the first page
        refreshLayout.setOnRefreshListener(() -> {
            // Skip refreshing while the app is busy
            if (MainActivity.getInstance().isBusy()) {
                // No request is sent, so no broadcast will arrive to stop the spinner; it is
                // stopped here instead.
                refreshLayout.setRefreshing(false);
                return;
            }

            // Request
            DataService.getInstance().requestCreditsHistory(60, 0);
        });
    }


    // Unregister broadcast receivers
    private void unregisterReceivers() {
        // These calls undo registerReceivers and must use the same receiver instances.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(creditsFinishedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(requestErrorReceiver);

        // Removing the listener means a pull while paused sends no request, and the spinner is
        // stopped so it does not stay visible when the fragment resumes.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout.setRefreshing(false);
        }
    }



    /*
     *    ------------ On Toolbar Initialization ------------
     */

    // Called when the toolbar is initialized on this fragment
    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();

        // The toolbar field comes from BaseFragment and may not be set yet.
        if (toolbar != null) {
            // Update toolbar's title
            toolbar.setTitle(getString(StringResources.creditsTitle));
        }
    }



    /*
     *    ------------ Override Functions ------------
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.creditsDetailedHistory, container, false);

        // Get views
        refreshLayout = rootView.findViewById(ResourceIds.creditsRefreshLayout);
        recyclerView = rootView.findViewById(ResourceIds.creditsRecyclerView);

        // Add custom padding to recycler view based on bottom window inset
        int bottomInset = 0;
        // The window inset is only added on VANILLA_ICE_CREAM and later; earlier releases get only
        // the fixed list padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
            bottomInset = MainActivity.getInstance().bottomInset;
        // Both extras are added to the layout's own bottom padding; the view is newly inflated
        // each time, so they are not added twice.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() +
                        MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.listBottomPadding) +
                        bottomInset);

        // Recycler view layout manager and item animations
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, pages that are added or refreshed appear at once without change
        // animations.
        recyclerView.setItemAnimator(null);

        // Listen to scroll down events and request pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The fragment's fields are checked instead of the callback argument, since a null
                // adapter or layout manager here would cause a crash.
                super.onScrolled(recyclerView, dx, dy);

                // Return if views are null
                if (CreditsDetailedHistoryFragment.this.recyclerView == null ||
                        CreditsDetailedHistoryFragment.this.layoutManager == null ||
                        CreditsDetailedHistoryFragment.this.adapter == null)
                    return;

                // Get the last visible item position
                int currentLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Get the total item count
                int currentItemCount = adapter.getItemCount();

                // Calculate the threshold for loading more items
                int loadingThreshold = (int) (currentItemCount <= 60 ? Math.round(0.67 * 60) :
                        Math.round(0.50 * 60));

                // Calculate the position of the threshold
                int thresholdPosition = currentItemCount - loadingThreshold;

                // Debug logging only; it does not affect when pages are requested.
                Logger.debug("CreditsDetailedHistoryFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " +
                        currentLastVisibleItemPosition + " with itemsCount = " + currentItemCount);
                Logger.debug("CreditsDetailedHistoryFragment", "lazyLoadingDebug1:     onScrolled() - currentLastVisibleItemPosition " +
                        currentLastVisibleItemPosition + " | currentItemCount-loadingThreshold = " + thresholdPosition + " | recyclerView.canScrollVertically(1) " + recyclerView.canScrollVertically(1));

                // Check if we need to load more items
                if (lastVisiblePosition != currentLastVisibleItemPosition) {
                    // Update the last visible position
                    lastVisiblePosition = currentLastVisibleItemPosition;

                    // The threshold is Math.round(0.67 * 60) = 40 while there are at most 60 rows,
                    // and Math.round(0.50 * 60) = 30 after that. With 60 rows a request fires once
                    // row 20 is the last visible; with 120 rows, once row 90 is. The second check
                    // stops requests once the adapter's next offset equals the total from the last
                    // response.
                    if (currentLastVisibleItemPosition >= thresholdPosition &&
                            totalCount != adapter.getNextOffset()) {
                        Logger.debug("CreditsDetailedHistoryFragment", "lazyLoadingDebug1:     onScrolled() " +
                                "- triggerd next loading - currentLastVisibleItemPosition " + currentLastVisibleItemPosition + " with itemsCount = " + currentItemCount);
                        // The symbol is hidden again by either receiver, whether the request
                        // succeeds or fails.
                        NavigationManager.getInstance().showLoadingSymbol(false);
                        // Asks for the next 60 entries starting where the adapter's loaded data
                        // ends.
                        DataService.getInstance().requestCreditsHistory(60, adapter.getNextOffset());
                    }
                }
            }
        });

        return rootView;
    }


    // Called when the fragment is paused
    @Override
    public void onPause() {
        // Unregister receivers
        unregisterReceivers();

        // Receivers are removed before the base class pauses.
        super.onPause();
    }


    // Called when the fragment is resumed
    @Override
    public void onResume() {
        // The adapter must be attached before the receivers are registered, because the finished
        // receiver writes into it.
        super.onResume();

        // Configure the adapter
        setupAdapter();

        // Register receivers
        registerReceivers();

        // Only asks for data when a current user is cached. The delayed task checks
        // isReadyForRequests again when it runs, 200 ms later on the main thread, and sends
        // nothing if the app is not ready.
        if (DataCachingManager.getInstance().getCurrentUser() != null) {

            // Request first part of credits history with a 200 ms delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (MainActivity.getInstance().isReadyForRequests())
                    DataService.getInstance().requestCreditsHistory(60, 0);
            }, 200);
        }
    }

}
