package contacts;

import com.example.myapp.UserInterface.Shared.BaseFragment;

/**
 * The contacts list page that NavigationManager.createContactsListFragment builds: a plain page
 * with the shared toolbar and page handling of BaseFragment. No present code opens it; the
 * contact lists themselves live in app.contacts.ContactsContainerFragment and its tabs.
 */
public class ContactsListFragment extends BaseFragment {

    public ContactsListFragment() {
    }
}
