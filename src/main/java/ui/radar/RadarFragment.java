/*
 * Hosts a screen that shows either a radar view or a list view as a child fragment inside one
 * container, switching between them by mode. The mode comes from arguments, a toolbar toggle item,
 * or local broadcasts received while resumed. Each switch builds a fresh child through
 * createFragmentForMode and replaces the container's content in showFragmentForMode, which also
 * updates the toggle icon. onCreateView attaches the first child, and onViewCreated checks it
 * again 100 ms later in case it does not match the mode.
 */
package ui.radar;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MenuIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.util.Objects;

import app.radar.RadarListFragment;

import app.radar2.RadarCircleFragment;

/**
 * Acts as the click listener for its own mode toggle item, so taps on that item reach
 * onMenuItemClick.
 */
public class RadarFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener
{

    private android.view.View fragmentView;
    /**
     * Assigned in onCreateOptionsMenu; updateMenuIcon expects it to be set before it runs.
     */
    private MenuItem radarMenuItem;
    private android.graphics.drawable.Drawable radarIcon;
    private android.graphics.drawable.Drawable listIcon;
    /**
     * Most decisions treat UNSPECIFIED like RADAR; getPageTitle is the exception, falling back to
     * the superclass title.
     */
    private Identifiers.FlirtRadarMode mode = Identifiers.FlirtRadarMode.UNSPECIFIED;
    /**
     * Child meant for the container; showFragmentForMode replaces it with a new instance on each
     * switch.
     */
    private Fragment fragmentToShow = null;
    

    /**
     * Listens for NOTIF_RADAR_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED while resumed, sets the mode
     * from the intent and shows the matching child.
     */
    private final BroadcastReceiver subfragmentChangeReceiver = new android.content.BroadcastReceiver(){
        @Override
        public void onReceive(Context context, android.content.Intent intent)
        {
            Logger.log("RadarFragment", "radarFragmentDeeplinkDebug:     _handleSubfragmentChangeDesired()");
            // The instanceof check also rules out null, so an intent without a FlirtRadarMode
            // extra leaves the mode unchanged.
            if ((intent.hasExtra("FLIRTDS_NOTIF_Param_Data")) && (intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data") instanceof Identifiers.FlirtRadarMode))
            {
                mode = (Identifiers.FlirtRadarMode)intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data");
                showFragmentForMode();
                Logger.log("RadarFragment", "radarFragmentDeeplinkDebug:     _handleSubfragmentChangeDesired() new mode = " + mode.name());
            }
        }
        
    };

    /**
     * Handles NOTIF_FRAGMENT_RESELECTED: in list mode it sends
     * NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED through the same app-wide broadcast manager; in any
     * other mode it does nothing.
     */
    private final BroadcastReceiver reselectedReceiver = new android.content.BroadcastReceiver(){
        @Override
        public void onReceive(Context context, android.content.Intent intent)
        {
            Logger.log("RadarFragment", "_handleFragmentReselected");
            // Acts only while attached and not being removed, and while the main activity is
            // active and loaded, so a broadcast arriving during teardown is dropped.
            if ((getActivity() != null) && (!isDetached()) && (!isRemoving()))
            {
                if ((MainActivity.getInstance().isActive()) && (MainActivity.getInstance().isLoaded()) && (getContext() != null))
                {
                    if (mode == Identifiers.FlirtRadarMode.LIST)
                    {
                        Logger.log("RadarFragment", "_handleFragmentReselected FRAGMENT_SCROLL_TO_TOP_DESIRED");
                        android.content.Intent newIntent = new android.content.Intent("NOTIF_FRAGMENT_SCROLL_TO_TOP_DESIRED");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(newIntent);
                    }
                }
            }
        }
        
    };

    /**
     * Handles NOTIF_FRAGMENT_ROTATION_DESIRED by switching list mode back to radar; radar or
     * unspecified mode is left as it is.
     */
    private final BroadcastReceiver rotationReceiver = new android.content.BroadcastReceiver(){
        @Override
        public void onReceive(Context context, android.content.Intent intent)
        {
            if ((getActivity() != null) && (!isDetached()) && (!isRemoving()))
            {
                if ((MainActivity.getInstance().isActive()) && (MainActivity.getInstance().isLoaded()) && (getContext() != null))
                {
                    if (mode == Identifiers.FlirtRadarMode.LIST)
                    {
                        mode = Identifiers.FlirtRadarMode.RADAR;
                        showFragmentForMode();
                    }
                }
            }
        }
        
    };

    
    /**
     * Builds a new child for the mode through NavigationManager, with RADAR and UNSPECIFIED both
     * giving the radar view. The null return after the switch is reached only for a mode that none
     * of its cases lists.
     */
    public static Fragment createFragmentForMode(Identifiers.FlirtRadarMode mode)
    {
        Logger.log("RadarFragment", "UsersListDebug:    getFlirtRadarFragmentForFlirtRadarMode() - mode = " + mode.name());
        switch (mode)
        {
            case RADAR:
            case UNSPECIFIED:
                Logger.log("RadarFragment", "UsersListDebug:    getFlirtRadarFragmentForFlirtRadarMode() - new radar-fragment");
                return NavigationManager.getInstance().createRadarCircleFragment(null);
                
            case LIST:
                Logger.log("RadarFragment", "UsersListDebug:    getFlirtRadarFragmentForFlirtRadarMode() - new list-fragment");
                Fragment list = NavigationManager.getInstance().createFlirtRadarListFragment(null);
                // The radar's menu stays with its mode toggle: the list's own menu would clear it.
                list.setMenuVisibility(false);
                return list;
                
        }
        return null;
    }
    
    /**
     * Shows the list icon in LIST mode and the radar icon in RADAR or UNSPECIFIED, so the icon
     * matches the view currently chosen; any other mode leaves the icon unchanged.
     */
    private void updateMenuIcon()
    {
        switch (this.mode)
        {
            case LIST:
                this.radarMenuItem.setIcon(this.listIcon);
                break;
                
            case RADAR:
            case UNSPECIFIED:
                this.radarMenuItem.setIcon(this.radarIcon);
                break;
                
        }
    }
    
    /**
     * Replaces the container's child with a fresh fragment for the current mode. The transaction
     * is built first, but it is committed and the icon updated only while the main activity is
     * active and this fragment is neither detached nor being removed. Otherwise mode and
     * fragmentToShow already hold the new values while the child is not added, and onCreateView or
     * the delayed check in onViewCreated can attach it later.
     */
    private void showFragmentForMode()
    {
        this.fragmentToShow = createFragmentForMode(this.mode);
        if ((this.fragmentToShow != null) && (!this.fragmentToShow.isAdded()))
        {
            FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.fragmentContainer, this.fragmentToShow);
            if ((MainActivity.getInstance().isActive()) && (!isDetached()) && (!isRemoving()))
            {
                transaction.commit();
                updateMenuIcon();
            }
        }
    }
    
    @Override
    public String getPageTitle()
    {
        switch (this.mode)
        {
            case LIST:
                return "FlirtRadarAsListFragment";
                
            case RADAR:
                return "NewRadarAsCircleViewFragment";
        }
        return super.getPageTitle();
    }
    
    @Override
    public void onToolbarInitialization()
    {
        super.onToolbarInitialization();
        // Sets the radar title only when the base class has created a toolbar.
        if (this.toolbar != null)
        {
            this.toolbar.setTitle(getString(StyleResourceIds.radarTitle));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, and the mode toggle would
        // never be set up.
        setHasOptionsMenu(true);
    }
    
    @Override 
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.log("RadarFragment", "settingsDebug:    RadarFragment - onCreateOptionsMenu()");
        FragmentActivity activity = getActivity();
        // The menu and icons are set up only while an activity is present;
        // onCreateOptionsMenuFinished runs either way.
        if (activity != null)
        {
            inflater.inflate(MenuIds.radarMenu, menu);
            this.radarMenuItem = menu.findItem(ResourceIds.radarModeToggle);
            this.radarMenuItem.setOnMenuItemClickListener(this);
            Drawable radarDrawable = ContextCompat.getDrawable(activity, DrawableIds.radarModeIcon);
            // mutate gives this drawable its own state, so the white filter does not tint other
            // uses of the same resource; requireNonNull makes a missing resource fail here with a
            // NullPointerException.
            this.radarIcon = Objects.requireNonNull(radarDrawable).mutate();
            this.radarIcon.setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            radarDrawable = ContextCompat.getDrawable(activity, DrawableIds.listModeIcon);
            Objects.requireNonNull(radarDrawable);
            this.listIcon = radarDrawable.mutate();
            this.listIcon.setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            // Applies the icon for a mode that may already have been set from arguments before the
            // menu existed.
            updateMenuIcon();
        }
        onCreateOptionsMenuFinished(menu);
    }
    
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.fragmentView = inflater.inflate(LayoutIds2.radarFragment, container, false);
        FragmentManager childFragmentManager = getChildFragmentManager();
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // A value under param1's name replaces the mode set by setArguments or the default; it
            // must be a FlirtRadarMode, or the cast throws ClassCastException.
            if (arguments.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name()))
            {
                this.mode = (Identifiers.FlirtRadarMode) arguments.get(Identifiers.ParameterKeysIdentifiers.param1.name());
            }
        }
        
        // Keeps a child already chosen, e.g. one set by an earlier showFragmentForMode, instead of
        // building another.
        if (this.fragmentToShow == null)
        {
            Logger.log("RadarFragment", "UsersListDebug:    onCreateView() - _fragmentToShow == null");
            this.fragmentToShow = createFragmentForMode(this.mode);
        }
        
        // Skips the commit while the main activity is not active; the delayed check in
        // onViewCreated gives it another chance.
        if ((this.fragmentToShow != null) && (!this.fragmentToShow.isAdded()) && (MainActivity.getInstance().isActive()))
        {
            Logger.log("RadarFragment", "UsersListDebug:    onCreateView() - _fragmentToShow != null - begins transaction");
            childFragmentManager.beginTransaction().replace(ResourceIds.fragmentContainer, this.fragmentToShow).commit();
        }
        return this.fragmentView;
    }
    
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("RadarFragment", "UsersListDebug:     onViewCreated()");
        if (this.toolbar != null)
        {
            RadarFragment fragment = this;
            // Shortly after layout, make sure the shown child fragment matches the current mode
            this.toolbar.postDelayed(() -> {
                // Runs 100 ms later on the main thread, by which time the fragment may be
                // finishing, detached or being removed; it does nothing in those cases.
                if ((fragment.getActivity() != null) && (!fragment.getActivity().isFinishing()) && (!fragment.isDetached()) && (!fragment.isRemoving()))
                {
                    Logger.log("RadarFragment", "UsersListDebug:     onViewCreated() - setting viewpager to _shownTab = " + mode.name());
                    // Rebuilds the child when none exists or when its type disagrees with the
                    // mode, e.g. a RadarListFragment while mode is RADAR or UNSPECIFIED, or a
                    // RadarCircleFragment while mode is LIST.
                    if ((fragment.fragmentToShow == null) || (((fragment.fragmentToShow instanceof RadarListFragment)) && (fragment.mode != Identifiers.FlirtRadarMode.LIST)) || (((fragment.fragmentToShow instanceof RadarCircleFragment)) && (fragment.mode == Identifiers.FlirtRadarMode.LIST)))
                    {
                        Logger.log("RadarFragment", "UsersListDebug:    onViewCreated() - _fragmentToShow null or not equal to wanted mode null ? " + (fragment.fragmentToShow == null));
                        fragment.fragmentToShow = createFragmentForMode(fragment.mode);
                    }
                    
                    if ((fragment.fragmentToShow != null) && (!fragment.fragmentToShow.isAdded()) && (MainActivity.getInstance().isActive()))
                    {
                        Logger.log("RadarFragment", "UsersListDebug:    onViewCreated() - _fragmentToShow != null | _fragmentToShow.isAdded() ? " + fragment.fragmentToShow.isAdded());
                        // A failing commit, such as one attempted after state has been saved, is
                        // passed to CrashReporter instead of crashing the app.
                        try {
                            fragment.getChildFragmentManager().beginTransaction().replace(ResourceIds.fragmentContainer, fragment.fragmentToShow).commit();
                        } catch (Throwable throwable) {
                            CrashReporter.report(throwable);
                        }
                    }
                }
            }
            , 100);
        }
    }
    
    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
        // Reads the mode under a different key than onCreateView does; when both keys are present,
        // onCreateView's read replaces the value set here.
        if ((args != null) && (args.containsKey("FLIRTRADAR_MODI_IDENTIFIER")))
        {
            this.mode = (Identifiers.FlirtRadarMode) args.get("FLIRTRADAR_MODI_IDENTIFIER");
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        Logger.log("RadarFragment", "settingsDebug:    RadarFragment - onMenuItemClick()");
        FragmentActivity activity = getActivity();
        if ((activity != null) && (menuItem.getItemId() == ResourceIds.radarModeToggle))
        {
            Identifiers.FlirtRadarMode currentMode = this.mode;
            // RADAR or UNSPECIFIED turns into LIST, LIST turns into RADAR, and any other mode
            // stays; showFragmentForMode then rebuilds the child even when the mode did not
            // change.
            if ((currentMode != Identifiers.FlirtRadarMode.RADAR) && (currentMode != Identifiers.FlirtRadarMode.UNSPECIFIED))
            {
                if (currentMode == Identifiers.FlirtRadarMode.LIST) {
                    this.mode = Identifiers.FlirtRadarMode.RADAR;
                }
            }
            else
            {
                this.mode = Identifiers.FlirtRadarMode.LIST;
            }
            showFragmentForMode();
        }
        // Returning false leaves the click unconsumed, so normal menu item handling still runs
        // afterwards.
        return false;
    }
    
    @Override
    public void onPause()
    {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.subfragmentChangeReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.reselectedReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(this.rotationReceiver);
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Logger.log("RadarFragment", "UsersListDebug:     onResume()");
        // Uses the circular radar page's status bar color in either mode.
        NavigationManager.getInstance().updateStatusBarColor(Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR);
        // All three receivers use the app-wide LocalBroadcastManager and are removed in onPause.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.subfragmentChangeReceiver, new android.content.IntentFilter("NOTIF_RADAR_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.reselectedReceiver, new android.content.IntentFilter("NOTIF_FRAGMENT_RESELECTED"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(this.rotationReceiver, new android.content.IntentFilter("NOTIF_FRAGMENT_ROTATION_DESIRED"));
        // Records the first visit; the check avoids writing the flag again on later resumes.
        if (!SharedPreferencesManager.getInstance().hasSeenRadarPage())
        {
            SharedPreferencesManager.getInstance().setHasSeenRadarPage(true);
        }
    }
    
}
