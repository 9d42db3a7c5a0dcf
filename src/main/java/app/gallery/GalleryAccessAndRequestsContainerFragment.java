/*
 * Shows a two-page pager of gallery lists, requests at index 0 and access at index 1, linked to a
 * TabLayout. The starting page comes from the arguments in setArguments. selectedTabPosition is
 * then kept current by the tab listener, and is used for the page title and for re-selecting the
 * page after layout. The broadcast receivers and the tab listener are added in onResume and
 * removed in onPause, so they are active only while the fragment is resumed. Reselecting a tab is
 * reported through a static callback that any caller may set.
 */
package app.gallery;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class GalleryAccessAndRequestsContainerFragment extends BaseFragment {
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * 0 selects requests and 1 selects access, matching the tab titles and createFragment. It
     * starts at 0 unless the arguments set another index.
     */
    private int selectedTabPosition = 0;

    /**
     * Static, so it is shared by all instances of this fragment and stays set after any one of
     * them is gone.
     */
    public static GalleryAccessAndRequestsContainerFragment.TabReselectCallback tabReselectCallback;
    private boolean shouldSyncPager = true;

    /**
     * Both receivers only log when their list request finishes. The pages themselves are not
     * refreshed here.
     */
    private final BroadcastReceiver accessChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("GalleryAccessAndRequestsContainerFragment", "access changed");

        }
    };
    private final BroadcastReceiver requestsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("GalleryAccessAndRequestsContainerFragment", "requests changed");

        }
    };


    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Keeps the field in step with the user's choice, so getPageTitle and the delayed
            // re-selection in onViewCreated reflect the latest tab.
            selectedTabPosition = tab.getPosition();

        }


        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            int pos = tab.getPosition();
            // Only positions 0 and 1 are forwarded, and only when a callback has been set. Any
            // other position is ignored.
            switch (pos){
                case 0:
                    if(tabReselectCallback!=null)
                        tabReselectCallback.onTabReselected(0);
                    break;
                case 1:
                    if(tabReselectCallback!=null)
                        tabReselectCallback.onTabReselected(1);
                    break;


            }

        }
    };

    private void registerReceivers() {
        // Registers with the LocalBroadcastManager obtained from the application instance, the
        // same one unregisterReceivers uses, so each receiver is removed from the manager it was
        // added to.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(accessChangedReceiver,
                new IntentFilter("NOTIF_API_GET_GALLERY_ACCESS_PROFILES_LIST_REQUEST_FINISHED"));
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(requestsChangedReceiver,
                new IntentFilter("NOTIF_API_GET_GALLERY_REQUEST_PROFILES_LIST_REQUEST_FINISHED"));

        // Uses tabLayout, so onCreateView must already have run. The lifecycle ensures this,
        // because onResume follows view creation.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(accessChangedReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(requestsChangedReceiver);
        // Paired with the add in registerReceivers, so the listener is attached only between
        // onResume and onPause.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public String getPageTitle() {
        // For example, index 1 gives "GalleryAccessListFragment". Any index outside 0 and 1 falls
        // back to the base class title.
        switch (selectedTabPosition){
            case 0: return "GalleryRequestsListFragment";
            case 1: return "GalleryAccessListFragment";
        }
        return super.getPageTitle();
    }

    @Override
    public void onToolbarInitialization() {
        super.onToolbarInitialization();
        // The toolbar may be absent, in which case no title is set.
        if(this.toolbar != null){
            String gallery = getString(StyleResourceIds.galleryTitle);

            this.toolbar.setTitle(gallery);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.galleryAccessAndRequestsContainer, container, false);

        tabLayout = rootView.findViewById(ResourceIds.galleryTabLayout);
        viewPager = rootView.findViewById(ResourceIds.galleryViewPager);

        // The adapter is set only when MainActivity reports its UI ready. Otherwise the pager
        // stays empty and the mediator below is skipped.
        if(MainActivity.getInstance().isUiReady()){
            GalleryAccessAndRequestsContainerFragment.GalleryPagerAdapter adapter = new GalleryAccessAndRequestsContainerFragment.GalleryPagerAdapter(this);
            viewPager.setAdapter(adapter);
        }

        // With two pages, a limit of 2 keeps both pages alive while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(selectedTabPosition);


        // TabLayoutMediator.attach throws if the pager has no adapter, so this check keeps it from
        // crashing when the UI was not ready.
        if (viewPager.getAdapter() != null) new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            String title;
            switch (position) {
                case 0:
                    title = getString(StyleResourceIds.galleryRequestsTab);
                    break;
                case 1:
                    title = getString(StyleResourceIds.galleryAccessTab);
                    break;
                // Not reached, because getItemCount returns 2 and only positions 0 and 1 occur.
                default:
                    title = "";
            }
            tab.setText(title);
        }).attach();

        return rootView;
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, which registers after
        // super.onResume.
        unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewPager != null) {
            // Re-apply the selected tab shortly after layout, while the fragment is still attached.
            viewPager.postDelayed(() -> {
                // The 20 ms callback can run after the fragment has been detached or its activity
                // finished. These checks skip the page change in that case.
                if (getActivity() != null
                        && !getActivity().isFinishing()
                        && !isDetached()
                        && !isRemoving()) {
                    // Only moves when the page differs. Passing false jumps straight to the page
                    // without the scroll animation.
                    if (viewPager.getCurrentItem() != selectedTabPosition) {
                        viewPager.setCurrentItem(selectedTabPosition, false);
                    }
                }
            }, 20L);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must not be null. For example, a param1 value of 1 makes the pager open on the
        // access tab.
        if(args.containsKey(Identifiers.ParameterKeysIdentifiers.param1.name())){
            selectedTabPosition = args.getInt(Identifiers.ParameterKeysIdentifiers.param1.name());

        }
    }

    /**
     * Creates the two list fragments on demand. Because it is a FragmentStateAdapter, their state
     * is kept by the host fragment passed to the constructor.
     */
    private static class GalleryPagerAdapter extends FragmentStateAdapter {
        public GalleryPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
            // Catching Throwable means any exception or error thrown while binding is sent to
            // CrashReporter instead of ending the app. The page may then be left unbound.
            try {
                super.onBindViewHolder(holder, position, payloads);
            } catch (Throwable td) {
                CrashReporter.report(td);
            }
        }



        @Override
        public Fragment createFragment(int position) {
            if(position == 0){
                return NavigationManager.getInstance().createGalleryRequestsListFragment(null);

            }else if(position == 1){
                return NavigationManager.getInstance().createGalleryAccessListFragment(null);

            }

            // Returned only for positions other than 0 and 1, which the count of 2 excludes.
            return null;
        }
    }

    public interface TabReselectCallback{
        void onTabReselected(int position);
    }
}
