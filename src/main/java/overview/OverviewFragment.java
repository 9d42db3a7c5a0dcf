package overview;

import com.example.myapp.UserInterface.Shared.BaseFragment;

/**
 * The page NavigationManager.createOverviewFragment builds. Nothing in the app opens it and no
 * page identifier names it, so it has no view or behaviour beyond BaseFragment's.
 */
public class OverviewFragment extends BaseFragment {
}
