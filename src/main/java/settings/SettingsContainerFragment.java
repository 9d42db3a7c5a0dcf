package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.settings.SettingsFragment;
import app.settings.SettingsFragmentHandler;

import com.example.myapp.LayoutIds2;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringResources;
import com.example.myapp.UserInterface.Shared.BaseFragment;

/**
 * The settings page (Page_Settings). It holds the settings list (SettingsFragment) as a child and
 * gives it a SettingsFragmentHandler, which keeps the pending edits and sends them.
 */
public class SettingsContainerFragment extends BaseFragment {

    private static final String CHILD_TAG = "AppSettingsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.settingsContainerLayout, container, false);

        // A child kept by the fragment manager after a re-creation gets a new handler; a new
        // page adds the list.
        Fragment child = getChildFragmentManager().findFragmentByTag(CHILD_TAG);
        SettingsFragment settingsFragment = child instanceof SettingsFragment ? (SettingsFragment) child : new SettingsFragment();
        settingsFragment.setPresenter(new SettingsFragmentHandler());
        if (child == null) {
            getChildFragmentManager().beginTransaction()
                    .add(ResourceIds.settingsContainer, settingsFragment, CHILD_TAG)
                    .commit();
        }
        return rootView;
    }

    /** The page's title again whenever it is in front, also back from a page shown over it. */
    @Override
    public void updateToolbar(Menu menu) {
        super.updateToolbar(menu);
        if (toolbar != null) {
            toolbar.setTitle(getString(StringResources.SETTINGS_TITLE));
        }
    }
}
