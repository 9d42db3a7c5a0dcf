/*
 * Hosts three pages in a ViewPager2 linked to a TabLayout: visitors, a favorites container with
 * two sub-tabs, and matches. A collapsible row of two sub-tab buttons is shown only on page 1. The
 * page index shownTab and the static sub-tab index shownSubTab are set from arguments, deep-link
 * broadcasts, tab selection and button clicks; they are read when building pages, styling the
 * buttons and reporting the page title. Local broadcast receivers registered in onResume and
 * removed in onPause refresh tab count badges from the data service, jump to a requested page, or
 * step through the pages and ask the shown list to scroll to top.
 */
package app.contacts;

import app.util.AppUtils;
import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds;
import com.example.myapp.StringResources;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class ContactsContainerFragment extends BaseFragment {

    private View rootView;
    private CustomBackgroundButton firstSubTabButton;
    private CustomBackgroundButton secondSubTabButton;
    private View subTabButtonsWrapper;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Becomes true in the delayed post of onViewCreated and false in onDestroyView;
     * attachListeners adds the tab selection listener only while it is true.
     */
    private boolean listenersAttached = false;
    /**
     * Page index: 0 visitors, 1 favorites, 2 matches, matching the cases in createFragment; it is
     * kept across pause and resume and reapplied to the pager.
     */
    private int shownTab = 0;

    /**
     * Static, so the sub-tab choice is shared by every instance and is the only state the static
     * adapter class can read when it builds the favorites page.
     */
    private static int shownSubTab = 0;
    /**
     * 70 dp in pixels from the app's display metrics, truncated by the cast; at density 2.625 this
     * is 183.75, stored as 183.
     */
    private final int subTabWrapperHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, MyApplication.getInstance().getResources().getDisplayMetrics());
    /**
     * Tracks whether the sub-tab row is expanded, so handleSubTabButtonsAnimation runs each expand
     * or collapse only once.
     */
    private boolean subTabButtonsVisible = false;
    private boolean contentReady = true;

    private final BroadcastReceiver likeCounterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Logger.log("ContactsContainerFragment", "CounterDebug:     _handleCounterNewReceived() - onReceive()");

            // The extra only gates the refresh; updateTabBadges reads the latest counter response
            // from DataService rather than this intent's payload.
            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data") &&
                    intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof CounterLikeNewResponse) {

                Logger.log("ContactsContainerFragment", "CounterDebug:     _handleCounterNewReceived() - calling handleTabLayoutBadgesUpdate()");
                updateTabBadges();
            }
        }
    };

    private final BroadcastReceiver subfragmentChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     _handleSubfragmentChangeDesired()");
            if (intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) {
                int desiredTab = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data", -1);
                // The range 0 to 2 matches the three pages; out-of-range or missing values
                // (default -1) are ignored entirely.
                if (desiredTab >= 0 && desiredTab < 3) {

                    // A sub-tab is honoured only when the target is page 1 and the extra is 0 or
                    // 1. For example, tab 1 with extra 1 sets shownSubTab to 1, restyles the
                    // buttons, then moves the pager to page 1.
                    if (desiredTab == 1 && intent.hasExtra("FLIRTDS_NOTIF_Param_Data_Extra")) {
                        final int desiredSubTab = intent.getIntExtra("FLIRTDS_NOTIF_Param_Data_Extra", -1);
                        if (desiredSubTab >= 0 && desiredSubTab < 2) {
                            shownSubTab = desiredSubTab;
                            updateSubTabButtons();
                        }
                    }

                    shownTab = desiredTab;
                    // When the mediator is attached and the tab listener added, this page change
                    // selects the matching tab, whose listener expands or collapses the sub-tab
                    // row.
                    viewPager.setCurrentItem(shownTab);
                }

            }
        }
    };

    /**
     * Static nested, so it holds no implicit reference to the outer fragment and reads only the
     * static shownSubTab.
     */
    private final static class ContactsPagerAdapter extends FragmentStateAdapter {

        public ContactsPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     ContactsContainerPagerAdapter - constructor");
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     ContactsContainerPagerAdapter - onBindViewHolder(position = " + position + ")");
            // Any Throwable from binding is passed to the crash reporter instead of propagating
            // out of the RecyclerView bind.
            try {
                super.onBindViewHolder(holder, position, payloads);
            } catch (Throwable e) {
                CrashReporter.report(e);
            }
        }

        @Override
        public Fragment createFragment(int position) {
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     ContactsContainerPagerAdapter - createFragment(position = " + position + ")");
            switch (position) {
                case 1:
                    Bundle args = new Bundle();
                    // The favorites page receives the current sub-tab under the param1 key, so it
                    // starts on the matching sub-list.
                    args.putInt(Identifiers.ParameterKeysIdentifiers.param1.name(), shownSubTab);
                    final Fragment favoritesContainer = new FavoritesContainerFragment();
                    favoritesContainer.setArguments(args);
                    return favoritesContainer;
                case 2:
                    return NavigationManager.getInstance().createMatchesListFragment(null);
            }

            // Position 0, and any position outside 1 and 2, yields the visitors list.
            return NavigationManager.getInstance().createVisitorsListFragment( null);
        }

        @Override
        public int getItemCount() {
            // Fixed at three; updateTabBadges and the deep-link receiver both depend on this
            // count.
            return 3;
        }
    }

    /**
     * Receives the position of a tab that is tapped while already selected, through the static
     * reselectListener.
     */
    public interface TabReselectListener {
        void onReselected(int pageNum);
    }

    // Cycles through the tabs and sub-tabs, then asks the shown list to scroll to top
    private final BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Bails out while the pager, adapter, activity or context is missing, the fragment is
            // leaving, the main activity is not ready or loaded, or the pager is mid-layout, so a
            // broadcast during setup or teardown changes nothing.
            if (viewPager == null || viewPager.getAdapter() == null || getActivity() == null || isDetached() || isRemoving() ||
                    !MainActivity.getInstance().isUiReady() || !MainActivity.getInstance().isLoaded() || getContext() == null || viewPager.isInLayout()) {
                return;
            }

            // Each broadcast advances one step: page 0 goes to page 1 and clicks the first sub-tab
            // 300 ms later; page 1 sub-tab 0 clicks the second sub-tab; page 1 sub-tab 1 goes to
            // page 2; page 2 returns to 0. Repeated broadcasts thus cycle visitors, likes,
            // like-me, matches, visitors.
            if (shownTab == 0) {
                shownTab = 1;
                firstSubTabButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstSubTabButton.performClick();
                    }
                }, 300);

            } else if (shownTab == 1 && shownSubTab == 0) {
                // The click runs subTabClickListener, which changes shownSubTab only while the
                // button is enabled and also notifies the external listener.
                secondSubTabButton.performClick();

            } else if (shownTab == 1 && shownSubTab == 1) {
                shownTab = 2;

            } else if (shownTab == 2) {
                shownTab = 0;
            }

            // Applied even when the page is unchanged, as in the sub-tab step.
            viewPager.setCurrentItem(shownTab);

            // Sent at once, before the delayed first-button click in the page 0 case has run.
            Intent notifyIntent = new Intent("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED");
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(notifyIntent);
        }
    };

    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     onTabSelected() - tab position = " + tab.getPosition() + " ; calling handleSubTabButtonsAnimation()");
            // Keeps shownTab in step with user swipes and taps, which getPageTitle and the
            // scroll-to-top cycle read.
            shownTab = tab.getPosition();
            handleSubTabButtonsAnimation();
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            int reselectedTabPosition = tab.getPosition();
            // Reselection changes no state here; it only forwards the position when a static
            // listener is set.
            if (reselectListener != null) {
                reselectListener.onReselected(reselectedTabPosition);
            }
        }
    };

    private void attachListeners() {
        // Receivers go on the app-wide local broadcast manager; detachListeners unregisters the
        // same three, and the pair is called from onResume and onPause.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(likeCounterReceiver, new IntentFilter("NOTIF_API_GET_COUNTER_NEW_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(subfragmentChangeReceiver, new IntentFilter("NOTIF_CONTACTS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(scrollToTopReceiver, new IntentFilter("NOTIF_FRAGMENT_ROTATION_DESIRED"));

        // While the flag is still false, the delayed post in onViewCreated adds the tab listener
        // instead.
        if (listenersAttached) {
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
        Logger.log("ContactsContainerFragment", "deeplinkDebug:     _attachListeners() done");
    }

    private void detachListeners() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(likeCounterReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(subfragmentChangeReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(scrollToTopReceiver);

        // Removed without checking the flag, so it undoes either add path.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Each animation step writes the new height into the wrapper's layout params and requests
     * layout of the wrapper and both buttons; cancel and end need no work.
     */
    final AppUtils.HeightAnimationCallback subTabAnimationListener = new AppUtils.HeightAnimationCallback() {
        @Override
        public void onAnimationCancel() {}

        @Override
        public void onAnimationEnd() {}

        @Override
        public void onHeightChanged(int newHeight) {
            subTabButtonsWrapper.getLayoutParams().height = newHeight;
            subTabButtonsWrapper.requestLayout();
            firstSubTabButton.requestLayout();
            secondSubTabButton.requestLayout();
        }
    };

    private void handleSubTabButtonsAnimation() {
        Logger.log("ContactsContainerFragment", "tabDebug:     handleSubTabButtonsAnimation() - _shownTab = " + shownTab + " ; _subTabButtonsWrapperIsVisible = " + subTabButtonsVisible);
        // Expands from 0 to the 70 dp height over 300 ms when entering page 1 with the row hidden,
        // and collapses from full height to 0 when leaving it. Moving between pages 0 and 2 with
        // the row hidden does nothing. The flag flips as the animation starts.
        if (shownTab == 1 && !subTabButtonsVisible ) {
            AppUtils.animateViewHeight(subTabButtonsWrapper, 0, subTabWrapperHeight, 300, 0, false, subTabAnimationListener, false);
            subTabButtonsVisible = true;
        } else if (shownTab != 1 && subTabButtonsVisible) {
            AppUtils.animateViewHeight(subTabButtonsWrapper, subTabWrapperHeight, 0, 300, 0, false, subTabAnimationListener, false);
            subTabButtonsVisible = false;
        }
    }

    public interface SubTabClickListener {
        void onSubTabClick(View view);
    }

    /**
     * Static and public, so any caller may set them and one listener serves every instance until
     * replaced.
     */
    public static TabReselectListener reselectListener;
    public static SubTabClickListener externalSubTabClickListener;

    private final View.OnClickListener subTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The view id picks the sub-tab, and a disabled button leaves shownSubTab unchanged.
            if (v.getId() == ResourceIds.likeListButton && firstSubTabButton.isEnabled()) {
                shownSubTab = 0;
                updateSubTabButtons();
            } else if (v.getId() == ResourceIds.likeMeListButton && secondSubTabButton.isEnabled()) {
                shownSubTab = 1;
                updateSubTabButtons();
            }

            // Called for every click, including clicks on a disabled button.
            if (externalSubTabClickListener != null) {
                externalSubTabClickListener.onSubTabClick(v);
            }
        }
    };

    /**
     * The selected button gets the selected background with white text; the other gets the
     * unselected background with accent text. Any shownSubTab other than 0 or 1 leaves both styles
     * as they were.
     */
    private void updateSubTabButtons() {
        if (shownSubTab == 0) {
            firstSubTabButton.applyStyle(ResourceIdTable.buttonSelectedBackground, android.R.color.white);
            secondSubTabButton.applyStyle(ResourceIdTable.buttonUnselectedBackground, ColorStringIds.accentColor);
        } else if (shownSubTab == 1) {
            secondSubTabButton.applyStyle(ResourceIdTable.buttonSelectedBackground, android.R.color.white);
            firstSubTabButton.applyStyle(ResourceIdTable.buttonUnselectedBackground, ColorStringIds.accentColor);
        }


    }

    @Override
    public String getPageTitle() {
        // Names the current page. Page 1 with a sub-tab outside 0 and 1, or a page index outside 0
        // to 2, falls back to the base title.
        switch (shownTab) {
            case 0:
                return "VisitorsListFragment";
            case 1:
                if (shownSubTab == 0) {
                    return "LikeListFragment";
                } else if (shownSubTab == 1) {
                    return "LikeMeListFragment";
                }
                break;
            case 2:
                return "MatchesListFragment";
        }

        return super.getPageTitle();
    }

    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        // The toolbar is inherited from BaseFragment and may be absent.
        if (toolbar != null) {
            toolbar.setTitle(getString(StringResources.contactsTitle));
        }
    }

    public void updateTabBadges() {
        final int badgeBackgroundColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.accentColor);
        final int badgeTextColor = ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.badgeTextColor);

        Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate()");
        // The badge counts come from the service's cached response, not from any broadcast extra.
        final CounterLikeNewResponse counterResponse = DataService.getInstance().getCounterLikeNewResponse();

        // Nothing is drawn until a response exists and the tab layout holds exactly three tabs,
        // which is not the case if the mediator was never attached.
        if (counterResponse == null || tabLayout == null || tabLayout.getTabCount() != 3) {
            return;
        } else {
            final TabLayout.Tab visitorsTab = tabLayout.getTabAt(0);
            if (visitorsTab != null) {
                Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - visitorsTab != null");

                // The badge is created on first use and reused afterwards, so colours and offsets
                // are simply reapplied.
                BadgeDrawable badge = visitorsTab.getOrCreateBadge();
                badge.setBackgroundColor(badgeBackgroundColor);
                badge.setBadgeTextColor(badgeTextColor);
                badge.setMaxCharacterCount(3); // This allows up to 999
                // Offsets are a fifth of the tab layout's current height: 150 px gives -30
                // horizontally and 30 vertically, and before layout the height is 0, so both
                // offsets are 0.
                badge.setHorizontalOffset(-tabLayout.getHeight() / 5);
                badge.setVerticalOffset(tabLayout.getHeight() / 5);

                // Zero or negative counts hide the badge and clear its number, so a stale count is
                // not shown once it is made visible again.
                if (counterResponse.getNewVisitors() > 0) {
                    Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - counterResponse.getNewVisitors() > 0");
                    badge.setNumber(counterResponse.getNewVisitors());
                    badge.setVisible(true);

                } else {
                    Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - counterResponse.getNewVisitors() <= 0");
                    badge.setVisible(false);
                    badge.clearNumber();
                }
            }

            // Tab 1 shows new likes, and tab 2 below shows new matches.
            final TabLayout.Tab likeTab = tabLayout.getTabAt(1);
            if (likeTab != null) {
                Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - likeMeTab != null");

                BadgeDrawable badge = likeTab.getOrCreateBadge();
                badge.setBackgroundColor(badgeBackgroundColor);
                badge.setBadgeTextColor(badgeTextColor);
                badge.setMaxCharacterCount(3); // This allows up to 999
                badge.setHorizontalOffset(-tabLayout.getHeight() / 5);
                badge.setVerticalOffset(tabLayout.getHeight() / 5);

                if (counterResponse.getNewLikes() > 0) {
                    Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - counterResponse.getNewLikes() > 0");
                    badge.setNumber(counterResponse.getNewLikes());
                    badge.setVisible(true);

                } else {
                    Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - counterResponse.getNewLikes() <= 0");
                    badge.setVisible(false);
                    badge.clearNumber();
                }
            }

            final TabLayout.Tab matchesTab = tabLayout.getTabAt(2);
            if (matchesTab != null) {
                Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - visitorsTab != null");

                BadgeDrawable badge = matchesTab.getOrCreateBadge();
                badge.setBackgroundColor(badgeBackgroundColor);
                badge.setBadgeTextColor(badgeTextColor);
                badge.setMaxCharacterCount(3); // This allows up to 999
                badge.setHorizontalOffset(-tabLayout.getHeight() / 5);
                badge.setVerticalOffset(tabLayout.getHeight() / 5);

                if (counterResponse.getNewMatches() > 0) {
                    Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - counterResponse.getNewVisitors() > 0");
                    badge.setNumber(counterResponse.getNewMatches());
                    badge.setVisible(true);

                } else {
                    Logger.log("ContactsContainerFragment", "CounterDebug:     handleTabLayoutBadgesUpdate() - counterResponse.getNewVisitors() <= 0");
                    badge.setVisible(false);
                    badge.clearNumber();
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Tells the host that this fragment contributes to the options menu.
        setHasOptionsMenu(true);

        Logger.log("ContactsContainerFragment", "deeplinkDebug:     onCreateView() - _shownTab = " + shownTab);

        if (savedInstanceState == null) {
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     onCreateView() - savedInstanceState == null");
        } else {
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     onCreateView() - savedInstanceState != null");
        }

        rootView = inflater.inflate(LayoutIds.fragmentContactsContainer, container, false);

        firstSubTabButton = rootView.findViewById(ResourceIds.likeListButton);
        firstSubTabButton.setOnClickListener(subTabClickListener);

        secondSubTabButton = rootView.findViewById(ResourceIds.likeMeListButton);
        secondSubTabButton.setOnClickListener(subTabClickListener);

        subTabButtonsWrapper = rootView.findViewById(ResourceIds.subTabButtonsWrapper);

        tabLayout = rootView.findViewById(ResourceIds.contactsTabLayout);
        viewPager = rootView.findViewById(ResourceIds.contactsViewPager);

        Logger.log("ContactsContainerFragment", "deeplinkDebug:     onCreateView() - creating pagerAdapter");
        ContactsPagerAdapter pagerAdapter = new ContactsPagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 on each side keeps every page alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(2);
        // Applies the page chosen by setArguments, which runs before the view exists.
        viewPager.setCurrentItem(shownTab);

        // Titles come from string resources by position; any position outside 0 to 2 gets an empty
        // title.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout,
                viewPager,
                (tab, position) -> {
                    String tabTitle;
                    switch (position) {
                        case 0:
                            tabTitle = getString(StringResources.visitorsTabTitle);
                            break;
                        case 1:
                            tabTitle = getString(StringResources.likesTabTitle);
                            break;
                        case 2:
                            tabTitle = getString(StringResources.matchesTabTitle);
                            break;
                        default:
                            tabTitle = "";
                            break;
                    }
                    tab.setText(tabTitle);
                });
        // Without attach the tab layout is not linked to the pager, so tab taps do not change the
        // page.
        if (MainActivity.getInstance().isUiReady()) {
            mediator.attach();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that, for a recreated view, attachListeners does not add the tab listener
        // until the new view's delayed post has run.
        listenersAttached = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.log("ContactsContainerFragment", "deeplinkDebug:     onPause()");

        // Receivers stop while paused, so broadcasts sent then are not seen; onResume refreshes
        // the badges instead.
        detachListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("ContactsContainerFragment", "CounterDebug:     onResume() - _shownTab = " + shownTab);
        super.onResume();

        NavigationManager.getInstance().updateStatusBarColor(Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST);

        attachListeners();

        // The row height is set directly, with no animation, from shownTab, and the visible flag
        // is synced so that the next tab change animates from the right state.
        if (shownTab == 1) {
            subTabButtonsWrapper.getLayoutParams().height = subTabWrapperHeight;
            subTabButtonsVisible = true;
        } else {
            subTabButtonsWrapper.getLayoutParams().height = 0;
            subTabButtonsVisible = false;
        }

        subTabButtonsWrapper.requestLayout();
        firstSubTabButton.requestLayout();
        secondSubTabButton.requestLayout();

        updateSubTabButtons();

        if (!SharedPreferencesManager.getInstance().hasSeenContactsPage()) {
            SharedPreferencesManager.getInstance().setHasSeenContactsPage(true);
        }

        // Badges refresh 200 ms later, posted on the wrapper view, which gives the tab layout time
        // to lay out and yields non-zero badge offsets.
        subTabButtonsWrapper.postDelayed(this::updateTabBadges, 200);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("ContactsContainerFragment", "deeplinkDebug:     onViewCreated()");

        if (viewPager != null) {
            // After 100 ms, and only if the activity is alive and the fragment is not leaving, the
            // pager is brought back to shownTab and the buttons are restyled.
            viewPager.postDelayed(() -> {
                if (getActivity() != null && !getActivity().isFinishing() && !this.isDetached() && !this.isRemoving()) {
                    Logger.log("ContactsContainerFragment", "deeplinkDebug:     onViewCreated() - setting viewpager to _shownTab = " + shownTab);

                    if (viewPager.getCurrentItem() != shownTab) {
                        viewPager.setCurrentItem(shownTab);
                    }

                    updateSubTabButtons();
                }

                // Runs even when the guard fails. Because the listener is added after the
                // setCurrentItem above, that page change does not call onTabSelected; onResume has
                // already sized the row.
                listenersAttached = true;
                tabLayout.addOnTabSelectedListener(tabSelectedListener);

            }, 100);
        }
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        Logger.log("ContactsContainerFragment", "deeplinkDebug:     setArguments()");
        super.setArguments(args);
        // The bundle is still stored by the super call; only the parsing of the tab fields is
        // skipped.
        if (args == null) return;
        int desiredShownTab;
        int desiredShownSubTab;

        if (args.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name())) {
            desiredShownTab = args.getInt(Identifiers.ParameterKeysIdentifiers.param1.name());
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     setArguments() - desiredShownTab = " + desiredShownTab);
            // Only negative values are rejected; larger values are stored as given, so param1 set
            // to 5 leaves shownTab at 5, and getPageTitle then returns the base title.
            if (desiredShownTab >= 0) {
                shownTab = args.getInt(Identifiers.ParameterKeysIdentifiers.param1.name());
                Logger.log("ContactsContainerFragment", "deeplinkDebug:     setArguments() - _shownTab = " + shownTab);
            }
        }

        if (args.containsKey(Identifiers.ParameterKeysIdentifiers.param2.name())) {
            desiredShownSubTab = args.getInt(Identifiers.ParameterKeysIdentifiers.param2.name());
            Logger.log("ContactsContainerFragment", "deeplinkDebug:     setArguments() - desiredShownSubTab = " + desiredShownSubTab);
            if (desiredShownSubTab >= 0) {
                // Because shownSubTab is static, arguments given to any instance change the
                // sub-tab for all of them.
                shownSubTab = args.getInt(Identifiers.ParameterKeysIdentifiers.param2.name());
                Logger.log("ContactsContainerFragment", "deeplinkDebug:     setArguments() - _shownSubTab = " + shownSubTab);
            }
        }
    }
}
