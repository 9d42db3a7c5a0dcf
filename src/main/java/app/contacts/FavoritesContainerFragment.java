/*
 * Hosts two child list fragments in a ViewPager2 whose swipe gesture is disabled, so only code
 * changes the page. The page index, _shownSubTab, starts at 1 and can be preset through
 * setArguments before the view is built. While the fragment is resumed, clicks on the sub-tab
 * buttons change it through a listener placed in a static field of ContactsContainerFragment. From
 * onCreate to onDestroy, a local broadcast can also change it. Clicking the sub-tab that is
 * already shown does not change the page; it broadcasts a scroll-to-top request instead.
 */
package app.contacts;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.constants.Identifiers;

import java.util.List;

// A container for 'Likes' and 'Likes me' tabs contents
public class FavoritesContainerFragment extends BaseFragment{

    private static final String TAG = "FavoritesContainerFragment";

    /**
     * Page to show. onCreateView applies it to the pager, and the click listener, the broadcast
     * receiver and setArguments update it. getPageTitle maps 0 and 1 to names and falls back to
     * super for any other value.
     */
    private int _shownSubTab = 1; // Sub-Tabs implementations: 0: Likes 1: Likes me

    /**
     * Assigned only in onCreateView. The receiver checks it for null because a broadcast can
     * arrive after onCreate but before the view exists.
     */
    private ViewPager2 _viewPager;

    private boolean _pagingEnabled = true;

    private void _attachListeners(){

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - _attachListeners()");

        // The listener is stored in a static field, so the last instance to resume replaces any
        // earlier listener. _detachListeners clears the field again on pause.
        ContactsContainerFragment.externalSubTabClickListener = v -> {

            boolean shouldCheckScroll2Top = false;

            // A tab is clicked: We need to make the list view scrolls to top, if it is already shown
            if(v.getId() == ResourceIds.likeListButton)
            {
                // If the desired fragment is already shown, scroll to top
                if(_viewPager.getCurrentItem() == 0){
                    // This is tested before setCurrentItem, because afterwards the current item is
                    // 0 in either case and the check would always pass.
                    shouldCheckScroll2Top = true;
                }

                _viewPager.setCurrentItem(0);
                _shownSubTab = 0;
            }
            // 'Likes me' button is pressed:
            else if(v.getId() == ResourceIds.likeMeListButton)
            {
                // If the desired fragment is already shown, scroll to top
                if(_viewPager.getCurrentItem() == 1){
                    shouldCheckScroll2Top = true;
                }

                _viewPager.setCurrentItem(1);
                _shownSubTab = 1;
            }

            // If scrolling to top is desired
            if(shouldCheckScroll2Top)
            {
                // Sent only when the clicked tab was already current. A click that changes page
                // just switches it.
                final Intent intentShouldScrollToTop = new Intent("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED");
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intentShouldScrollToTop);
            }
        };
    }

    private void _detachListeners(){

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - _detachListeners()");

        // With the static field cleared, a paused fragment no longer handles sub-tab clicks.
        ContactsContainerFragment.externalSubTabClickListener = null;
    }

    private static class FavoritesPagerAdapter extends FragmentStateAdapter {

        /**
         * Matches createFragment, which builds one fragment for position 0 and another for every
         * other position.
         */
        private static final int PAGES_COUNT = 2;

        public FavoritesPagerAdapter(final Fragment parentContainerFragment){
            super(parentContainerFragment);
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
            Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerPagerAdapter - onBindViewHolder(" + position + ")");

            try{
                // Any Throwable from binding is passed to CrashReporter and swallowed, so it never
                // propagates out of the adapter.
                super.onBindViewHolder(holder, position, payloads);
            }catch (Throwable t){
                CrashReporter.report(t);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            // Position 0 gives the like list; any other position, which with two pages is 1, gives
            // the like-me list.
            if(position == 0){
                Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerPagerAdapter - createFragment(" + position + ")");

                return NavigationManager.getInstance().createLikeListFragment(null);
            }

            Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerPagerAdapter - createFragment(" + position + ")");

            return NavigationManager.getInstance().createLikeMeListFragment(null);
        }

        @Override
        public int getItemCount() {
            return PAGES_COUNT;
        }

    }

    /******************************************************************
     * Fragment Paging controller to the outside implementations
     */

    @Override
    public String getPageTitle(){

        // Reflects the sub-tab last chosen, which can differ from what is displayed, for example
        // when no adapter was set because paging is unsupported.
        switch (_shownSubTab){

            case 0: // Likes
                Logger.log(TAG,"favoritesDebug:     FavoritesContainerFragment - getChildFragmentsTag() - LikeListFragment");
                return "LikeListFragment";

            case 1: // Likes me
                Logger.log(TAG,"favoritesDebug:     FavoritesContainerFragment - getChildFragmentsTag() - LikeMeListFragment");
                return "LikeMeListFragment";

            default:
                Logger.log(TAG,"favoritesDebug:     FavoritesContainerFragment - getChildFragmentsTag() - default");
                return super.getPageTitle();
        }

    }

    // Switches the shown sub-tab when a sub-fragment change is requested by broadcast
    private final BroadcastReceiver _subfragmentChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log(TAG,"contactsFragmentDeeplinkDebug:     _handleSubfragmentChangeDesired()");

            // Only broadcasts whose data extra equals 1 are handled. A missing extra, or a value
            // such as 0 or 2, ends handling here.
            if(!intent.hasExtra("FLIRTDS_NOTIF_Param_Data") || intent.getIntExtra("FLIRTDS_NOTIF_Param_Data",-1) != 1){
                return;
            }

            if(!intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra")){
                return;
            }

            int subFragmentSelected = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra",-1);
            // Accepts only the two pager positions, 0 and 1. A missing extra reads as -1 and is
            // rejected here as well.
            if((subFragmentSelected <0) || (subFragmentSelected >1)){
                return;
            }

            if(_viewPager!=null){
                _viewPager.setCurrentItem(subFragmentSelected);
                _shownSubTab = subFragmentSelected;

                Logger.log(TAG,"contactsFragmentDeeplinkDebug:     _handleSubfragmentChangeDesired() - _shownSubTab = " + _shownSubTab);

            }

        }
    };

    /******************************************************************
     * LifeCycle Methods
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - onCreate()");

        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
        // the fragment is paused and while its view is destroyed.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(_subfragmentChangeReceiver,new IntentFilter("NOTIF_CONTACTS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - onCreateView()");

        final View rootView = inflater.inflate(LayoutIds2.favoritesContainerLayout, parent, false);

        _viewPager = rootView.findViewById(ResourceIds.favoritesViewPager);

        // Without paging support no adapter is set and the pager shows no pages, although
        // _viewPager is still assigned and used below.
        if(MainActivity.getInstance().isPagingSupported()){
            final FavoritesPagerAdapter favoritesPagerAdapter = new FavoritesPagerAdapter(this);
            _viewPager.setAdapter(favoritesPagerAdapter);
        }

        // With only two pages, a limit of 2 keeps both child fragments alive when they are off
        // screen.
        _viewPager.setOffscreenPageLimit(2);

        Logger.log(TAG,"favoritesDebug:     FavoritesContainerFragment - onCreateView() - setCurrentItem(" + _shownSubTab + ")");

        // Reapplies a sub-tab chosen earlier by setArguments, a click or a broadcast whenever the
        // view is rebuilt.
        _viewPager.setCurrentItem(_shownSubTab);

        _viewPager.setUserInputEnabled(false); //  Disables paging gesture

        return rootView;
    }

    @Override
    public void onDestroy() {

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - onDestroy()");

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(_subfragmentChangeReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - onPause()");

        _detachListeners();

        super.onPause();
    }

    @Override
    public void onResume() {

        Logger.log(TAG,"contactsFragmentDeeplinkDebug:     FavoritesContainerFragment - onResume()");

        _attachListeners();

        super.onResume();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

        if(args != null && args.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name())) {

            Logger.log(TAG,"favoritesDebug:     FavoritesContainerFragment - setArguments() - _shownSubTab =" + _shownSubTab);

            // Replaces the default of 1 and takes effect at the next onCreateView. The value is
            // not range-checked, so, for example, 5 makes getPageTitle fall back to super.
            _shownSubTab = args.getInt(Identifiers.ParameterKeysIdentifiers.param1.name());
        }
    }
}
