/*
 * Defers a call to the held MainFragment's expandBuyPreview(true, true) so it can be posted as a
 * Runnable.
 */
package app.main;

class ShowRunnable implements Runnable {

    final MainFragment fragment;

    ShowRunnable(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void run() {
        fragment.expandBuyPreview(true, true);
    }

}
