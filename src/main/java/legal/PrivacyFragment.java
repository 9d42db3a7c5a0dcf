package legal;

/**
 * The data privacy page (AppUtils.getPrivacyUrl).
 */
public class PrivacyFragment extends LegalWebFragment {

    public PrivacyFragment() {
        super();
    }
}
