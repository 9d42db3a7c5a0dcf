package legal;

/**
 * The general terms page (AppUtils.getTermsUrl). The anchor given by the legal tabs is appended
 * to the address, so the page opens at that section.
 */
public class TermsFragment extends LegalWebFragment {

    public TermsFragment() {
        super();
    }

    public TermsFragment(String anchor) {
        super(anchor);
    }
}
