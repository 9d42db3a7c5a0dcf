/*
 * Shows a two-column, lazily loaded list of gallery access profiles and keeps it in step with a
 * shared cache through local broadcasts. onResume registers three receivers, a tab-reselect hook
 * and pull-to-refresh, then calls checkForListUpdate; onPause removes them all again.
 * checkForListUpdate either asks DataService for the first page when the cached list is missing or
 * stale, or redraws the adapter, fading the list in when it is empty or nothing is fully visible.
 * Each finished-request broadcast stores the server offset and runs checkForListUpdate again.
 * Scrolling past a threshold requests the next page of 30, starting at the current data count.
 */
package app.gallery;

import app.ui.list.UserListItemDecoration;

import app.util.Logger;

import R.UsersListAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataServiceGlobals.RequestIdentifier;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.MyGridLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.io.Serializable;

/**
 * The adapter and offsets live on the fragment instance, so they outlast a view recreated by
 * onCreateView. The recycler view is replaced each time.
 */
public class GalleryAccessListFragment extends BaseFragment {

    /**
     * This fixed list type is used for every cache lookup, refresh check and the adapter, so all
     * of them refer to the same cached list.
     */
    private final Identifiers.UserListTypeIdentifier listType = Identifiers.UserListTypeIdentifier.GALLERY_ACCESS;

    private View rootView = null;
    private MyRecyclerView recyclerView;
    private UsersListAdapter listAdapter;
    /**
     * Last item position seen by the scroll listener. A lazy-load check only runs when this
     * changes, so small scrolls that keep the same last item don't fire repeated requests.
     */
    private int lastVisiblePosition = 0;
    /**
     * Holds the value from the last finished-request broadcast, or 0 when the extra is missing.
     * Lazy loading stops while it equals the adapter's data count.
     */
    private int serverOffset = 0;

    /**
     * True from the moment checkForListUpdate hides the list for a fade until fadeInRunnable
     * finishes or skips the animation. While it is set, checkForListUpdate leaves alpha alone.
     */
    private boolean isFadingIn;

    /**
     * Reacts to cache-change and create-request broadcasts. A change whose source is the gallery
     * access last-action date does nothing here; any other source, or a missing extra, redraws the
     * list.
     */
    private final BroadcastReceiver listChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is leaving its activity, and these checks
            // skip all work then. The other two receivers use the same guard.
            if(
                    getActivity() != null
                            && !getActivity().isFinishing()
                            && !isDetached()
                            && !isRemoving()
            ){
                Serializable resObj = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Extra");
                if(
                        resObj instanceof LastActionSourceIdentifier
                                && resObj == LastActionSourceIdentifier.GALLERY_ACCESS_LIST_LAST_ACTION_DATE
                ){

                }
                else{
                    checkForListUpdate(true);
                }
            }
        }
    };

    /**
     * Runs when a profiles page request ends. It stores the offset sent with it, stops the
     * pull-to-refresh spinner and redraws from the updated cache.
     */
    private final BroadcastReceiver requestFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(
                    getActivity() != null
                            && !getActivity().isFinishing()
                            && !isDetached()
                            && !isRemoving()
            ){
                // The extra is read as an int here, while listChangedReceiver reads the same key
                // as a Serializable. Each relies on what its own action sends.
                serverOffset = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", 0);
                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Hides the loading symbol that requestList shows for offset 0 on this page and
                // for offsets of 60 and more.
                NavigationManager.getInstance().hideLoadingSymbol();
                checkForListUpdate(true);
            }
        }
    };

    /**
     * Only errors of the gallery access list request stop the spinner; errors of other requests
     * are ignored.
     */
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(
                    getActivity() != null
                            && !getActivity().isFinishing()
                            && !isDetached()
                            && !isRemoving()
            ){
                RequestIdentifier requestCode = (RequestIdentifier)
                        intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");

                if(
                        requestCode == RequestIdentifier.GALLERY_ACCESS_PROFILES_LIST
                ){
                    if(swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }
    };

    /**
     * Fades the list in after an adapter update. It waits 50 ms, or 100 ms when memory is low,
     * then takes 200 ms to reach full alpha.
     */
    private final Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {

            long animDelay = 50;
            if(MyApplication.getInstance().hasLowMemory()){
                animDelay = 100;
            }

            // Clearing the flag lets the next checkForListUpdate call set alpha directly.
            if(recyclerView == null || !MainActivity.getInstance().isListAnimationAllowed()){
                if(recyclerView != null){
                    recyclerView.setAlpha(1.0f);
                }
                isFadingIn = false;
                return;
            }

            // isFadingIn stays true until the animation ends, so checkForListUpdate calls made
            // during the fade don't jump alpha straight to 1.
            recyclerView.animate().alpha(1.0f).setStartDelay(animDelay).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isFadingIn = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isFadingIn = true;
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        super.onCreateView(inflater,root,savedInstanceState);

        // A fade from an earlier view can't finish on the new one, so the flag and the adapter's
        // pending update are reset. The adapter itself is kept and re-attached in initListAdapter.
        isFadingIn = false;
        if (listAdapter != null) {
            listAdapter.resetUpdatePending();
        }

        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     onCreateView()");

        rootView = inflater.inflate(LayoutIds.galleryAccessListLayout, root, false);
        recyclerView = rootView.findViewById(ResourceIds.galleryAccessRecyclerViewId);
        // The list starts invisible. checkForListUpdate then shows it either through
        // fadeInRunnable or by setting alpha to 1.
        recyclerView.setAlpha(0.0f);
        final GridLayoutManager layoutManager = new MyGridLayoutManager(getActivity(),2,RecyclerView.VERTICAL,false);
        // With two columns, a type 2 or 3 item stands alone on its row, while other items pair up
        // side by side.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = listAdapter.getItemViewType(position);
                if (viewType == 2 || viewType == 3) { // these view types use the full span
                    return 2;
                }

                return 1;
            }
        });

        recyclerView.addItemDecoration(new UserListItemDecoration(MyApplication.getInstance(),0));
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.Adapter<?> adapter = GalleryAccessListFragment.this.listAdapter;
                if (adapter != null) {
                    int currentLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemsCount = adapter.getItemCount();

                    // Threshold on the last visible position: up to 30 items it is 6, up to 60 it
                    // is 31, and beyond that 80 percent rounded. For example, 100 items give 80
                    // and 75 items give 60.
                    int loadingThreshold = (int) Math.round(itemsCount * 0.8);
                    if(itemsCount <=30){
                        loadingThreshold = 6;
                    }
                    else if(itemsCount <= 60){
                        loadingThreshold = 31;
                    }

                    if (lastVisiblePosition != currentLastVisiblePosition) {
                        lastVisiblePosition = currentLastVisiblePosition;
                        int userListSize = listAdapter.getDataCount();

                        // Requests more only when the server offset differs from the loaded data
                        // count. Once they match, for example both at 45, nothing more is asked
                        // for.
                        if(currentLastVisiblePosition >= loadingThreshold
                                && serverOffset != userListSize
                        ) {
                            Logger.debug("GalleryAccessListFragment", "lazyLoadingDebug:     onScrolled() - currentLastVisibleItemPosition " + currentLastVisiblePosition
                                    + " with itemsCount = " + itemsCount + " loadingThreshold = " + loadingThreshold);
                            // A stale cache restarts from offset 0 instead of appending to the
                            // current list.
                            if(DataCachingManager.getInstance().shouldRefreshList(listType)){
                                requestList(0);
                            }
                            else{
                                int offset = layoutManager.findFirstVisibleItemPosition();
                                if(offset >= 0){
                                    // The next page starts at the number of profiles already
                                    // loaded. For example, with 60 loaded it requests offset 60,
                                    // which also shows the loading symbol.
                                    requestList(userListSize);
                                }
                            }
                        }
                    }
                }

            }

        });
        // Item animations are off; checkForListUpdate handles visible changes with its own fade
        // instead.
        recyclerView.setItemAnimator(null);

        swipeRefreshLayout = rootView.findViewById(ResourceIds.galleryAccessSwipeRefreshId);

        return rootView;
    }

    /**
     * Called from onResume before super.onResume and checkForListUpdate. Every registration made
     * here is undone in detachListeners.
     */
    private void attachListeners(){
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     attachListeners()");

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listChangedReceiver, new IntentFilter("NOTIF_CACHED_GALLERY_ACCESS_PROFILES_LIST_CHANGED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestFinishedReceiver, new IntentFilter("NOTIF_API_GET_GALLERY_ACCESS_PROFILES_LIST_REQUEST_FINISHED"));
        // listChangedReceiver is registered for two actions. The single unregisterReceiver call in
        // detachListeners removes it from both filters.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(listChangedReceiver, new IntentFilter("NOTIFAPI_CREATE_GALLERY_REQUEST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(errorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));

        // This static hook is set while resumed and cleared in detachListeners. Only a reselect
        // of page 1 scrolls this list to the top.
        GalleryAccessAndRequestsContainerFragment.tabReselectCallback = page -> {
            if(page != 1){
                return;
            }
            scrollListToTop(recyclerView);
        };

        // Pull-to-refresh reloads from offset 0. When the activity disables refresh, the spinner
        // is stopped at once so it doesn't keep spinning.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(MainActivity.getInstance().isRefreshDisabled()){
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            if(listAdapter != null){
                requestList(0);
            }
        });
    }

    /**
     * Called from onPause. Besides unregistering, it drops the refresh listener and stops the
     * spinner, so a pull started before pausing doesn't stay visible.
     */
    private void detachListeners(){
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     detachListeners()");

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(listChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestFinishedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(errorReceiver);
        GalleryAccessAndRequestsContainerFragment.tabReselectCallback = null;

        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Creates the adapter only once per fragment instance, with header texts from resources. It
     * attaches the adapter whenever the current recycler view is new or holds a different adapter.
     * It needs recyclerView from onCreateView.
     */
    private void initListAdapter(){
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     _initListAdapter()");
        if(listAdapter == null){
            Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     - _initListAdapter() - _usersListAdapter == null");
            listAdapter = new UsersListAdapter(listType,true);
            listAdapter.setListName("GalleryAccessListFragment");

            String headerTitleString = getString(StyleResourceIds.headerTitleId);
            String headerSubtitleString = getString(StyleResourceIds.headerSubtitleId);
            listAdapter.setHeader(headerTitleString, headerSubtitleString);

            listAdapter.setAction(null, true, true, null);
            listAdapter.notifyUpdate();
        }

        if(recyclerView.getAdapter() == null || recyclerView.getAdapter() != listAdapter){
            Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     _initListAdapter() - _usersListAdapter was not set correctly");
            recyclerView.setAdapter(listAdapter);
        }

    }

    /**
     * Central redraw path, called from onResume and the two list receivers. With updateAdapterUI
     * false it would stop after the cache checks; every caller here passes true.
     */
    private void checkForListUpdate(boolean updateAdapterUI){
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     checkForListUpdate()");
        if (
                getActivity() == null
                        || getActivity().isFinishing()
                        || isDetached()
                        || isRemoving()
        ){
            return;
        }

        // The adapter must be attached before the checks below, which return when the view has no
        // adapter.
        initListAdapter();

        // This request is made even when another page is showing. In that case requestList loads
        // silently, because offset 0 gets the loading symbol only on this page.
        if(DataCachingManager.getInstance().getProfilesForListType(listType) == null
                || DataCachingManager.getInstance().shouldRefreshList(listType)){ // list can not be null, otherwise we won't show any list
            Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     _checkForListUpdate() - list is null or must be refreshed()");

            // Returns without drawing. When this request finishes, its broadcast brings control
            // back here through requestFinishedReceiver with a fresh list.
            requestList(0);
            return;
        }

        // Off this page the cached list is fine but the adapter is not redrawn.
        if(!isGalleryAccessPage()){ // we're not on the gallery access page
            return;
        }

        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     _checkForListUpdate() - list is not null and must not be refreshed()");

        if(
                recyclerView == null
                        || recyclerView.getAdapter() == null
                        || !updateAdapterUI
                        || listAdapter == null
                        || listAdapter != recyclerView.getAdapter()
        ){
            return;
        }

        // The value stays -1 when the layout manager is neither type, which counts below as
        // nothing fully visible.
        int firstCompletelyVisibleItemPos = -1;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            firstCompletelyVisibleItemPos =  ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            firstCompletelyVisibleItemPos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Example: alpha 1, first fully visible item 0, and 20 cached profiles with the adapter
        // showing 20. None of the three cases holds, so the else branch only notifies. If the
        // adapter showed 0 instead, the list would be hidden and refilled with a fade. Any alpha
        // strictly between 0 and 1 takes the quiet branch.
        if(!(recyclerView.getAlpha() != 0.0f && recyclerView.getAlpha() != 1.0f) // RecyclerView is not animating
                && (firstCompletelyVisibleItemPos < 0 // no item is completely visible
                || (DataCachingManager.getInstance().getProfilesForListType(listType).size() > 0 && listAdapter.getDataCount() == 0)  // List is not empty, but ui is
                || (!isFadingIn && recyclerView.getAlpha() == 0.0f && DataCachingManager.getInstance().getProfilesForListType(listType).size() < 1)) //RecyclerView is not fading in but is invisible and list is empty
        ){
            // Fade out, let the adapter update the list and fade in afterwards
            isFadingIn = true;
            recyclerView.setAlpha(0.0f);
            listAdapter.updateList(fadeInRunnable);
        }
        else{ //Notify change without list animation
            if(!isFadingIn){ // we might already be fading in
                recyclerView.setAlpha(1.0f);
            }
            listAdapter.notifyUpdate();
        }
    }

    /**
     * Every request asks for 30 profiles. Offset 0 on this page shows the loading symbol; offsets
     * 1 to 59, and 0 on another page, load silently; 60 to 1010 show it; above 1010 nothing is
     * requested. For example, 30 loads silently, 90 shows the symbol and 1020 is dropped.
     */
    private void requestList(int offset){
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     requestList(offset = "+ offset +")");

        DataService dataService = DataService.getInstance();
        if(offset == 0 && isGalleryAccessPage()){
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false,false);
            dataService.requestGalleryAccessProfiles(30, offset);
        }
        else if(offset > 1010){ // no requests beyond offset 1010
            return;
        }
        else if(offset < 60){ // no loading symbol for the first pages
            dataService.requestGalleryAccessProfiles(30, offset);
        }
        else{
            NavigationManager.getInstance().showLoadingSymbolWithDelay(false,false);
            dataService.requestGalleryAccessProfiles(30, offset);
        }

    }

    /**
     * Compares the navigation manager's current page with the gallery access list page.
     */
    private boolean isGalleryAccessPage(){
        return (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_GALLERY_ACCESS_LIST);
    }

    @Override
    public void onPause() {
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     onPause()");
        // Receivers are removed first, so no broadcast redraws the list while it is pausing.
        detachListeners();
        isFadingIn = false;

        if(listAdapter != null){
            listAdapter.resetUpdatePending();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug("GalleryAccessListFragment", "GalleryAccessListDebug:     onResume()");
        // Receivers are registered before checkForListUpdate runs, so the finish and error
        // notices of any request it issues reach this fragment.
        attachListeners();
        super.onResume();

        // Redraws an existing adapter right away, before checkForListUpdate decides whether a
        // reload or a fade is needed.
        if(listAdapter != null){
            listAdapter.notifyUpdate();
        }

        checkForListUpdate(true);

    }

}
