package legal;

/**
 * The imprint page (AppUtils.getImprintUrl). Links from it to the terms switch the legal tabs to
 * the terms tab instead of loading them here.
 */
public class EulaFragment extends LegalWebFragment {

    public EulaFragment() {
        super();
    }
}
