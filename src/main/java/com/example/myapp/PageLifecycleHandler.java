package com.example.myapp;

/**
 * Ties the location helper's callbacks to the lifecycle of a page that starts place lookups on it
 * (the own profile's city row, RegistrationFlow.startAutocomplete). The helper lives as long as the
 * activity, so such a page hears its results only while resumed and drops its listener with its
 * views; SearchUsersListFragment does the same steps on the helper directly.
 */
public class PageLifecycleHandler {

    private final RegistrationFlow locationHelper;

    PageLifecycleHandler(RegistrationFlow locationHelper) {
        this.locationHelper = locationHelper;
    }

    /** Page resumed: address and validation results reach the page's listener again. */
    public void resume() {
        locationHelper.registerReceivers();
    }

    /** Page paused: no results are delivered while the page is not in front. */
    public void pause() {
        locationHelper.unregisterReceivers();
    }

    /** Page views destroyed: the helper lets go of the page's listener. */
    public void release() {
        locationHelper.clearListener();
    }
}
