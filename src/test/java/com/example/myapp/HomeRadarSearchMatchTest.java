package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.State;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.slider.RangeSlider;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Home dashboard, radar, search with filters, the match game and the eyecatcher, each reached as
 * a user reaches it after logging in, against the backend replacement.
 */
public class HomeRadarSearchMatchTest extends AppTestBase {

    private State state;
    private State.Account anna;
    /** Home's own request for the nearby profiles, sent as it opens, was answered (list or error). */
    private final AtomicBoolean homeNearbyAnswered = new AtomicBoolean();

    /** An account of the backend; gender 0 is a woman, 1 a man. */
    private State.Account person(String name, int gender, String dob, double lat, double lon) {
        State.Account a = state.createAccount(name, name + "@example.com", "secret-" + name, gender, dob, "Berlin", "DE");
        a.latitude = lat;
        a.longitude = lon;
        a.hasLocation = true;
        return a;
    }

    /** Anna, a woman looking for men (search gender 2), without a known location yet. */
    private void seedAnna() {
        state = backend.state();
        anna = state.createAccount("annabel", "anna@example.com", "secret-anna", 0, "1995-04-02", "Berlin", "DE");
        anna.searchGender = 2;
    }

    /** Logs in on the log-in page; returns the activity once the home page shows. */
    private Activity loggedIn() throws Exception {
        BroadcastReceiver nearby = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                homeNearbyAnswered.set(true);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(nearby, new IntentFilter("NOTIF_API_GET_RADAR_PROFILES_LIST_REQUEST_FINISHED"));
        broadcasts.registerReceiver(nearby, new IntentFilter("NOTIF_API_Request_Error_Radar"));
        logIn("annabel", "secret-anna");
        return MainActivity.getInstance();
    }

    /** The first action button shown in the activity (the footer button of the list in front). */
    private static View shownActionButton(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static View find(View view) {
        if (view.getId() == ResourceIds.actionButton && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static List<String> slugs(Identifiers.UserListTypeIdentifier type) {
        List<String> out = new ArrayList<>();
        List<?> list = DataCachingManager.getInstance().getProfilesForListType(type);
        if (list != null) {
            for (Object o : list) {
                out.add(((UserProfile) o).getSlug());
            }
        }
        return out;
    }

    private static int itemCount(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The device's location as Android's location service reports it. */
    private static void deviceAt(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadow.simulateLocation(location);
    }

    /** The in-app notice's title, or null while no notice shows. */
    private static String noticeTitle(Activity activity) {
        TextView title = activity.findViewById(R.id.title_view);
        return title != null && title.isShown() ? String.valueOf(title.getText()) : null;
    }

    /** The user answers the permission dialog the page opened. */
    private static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the page asked for the location permission", request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Opens a radar page, the circle by the bottom bar or the list by home's nearby footer, and
     * taps "allow" on the location notice it shows; returns once the permission is asked.
     */
    private Activity radarAskingForLocation(boolean circle) throws Exception {
        Activity activity = loggedIn();
        // the user moves on once home's nearby row has come back: an error of that request (the
        // own location is not known yet) would otherwise show on the radar page ahead of the notice
        assertTrue("home's nearby request answered", pump(homeNearbyAnswered::get, 20));
        if (circle) {
            tapTab(MenuIds.menuLowerB);
        } else {
            assertTrue("nearby footer", pump(() -> shownActionButton(activity) != null, 10));
            scrollTo(shownActionButton(activity));
            // its word reads on the white card of the nearby grid
            TextView more = (TextView) shownActionButton(activity);
            assertTrue("Show more not readable", "Show more".contentEquals(more.getText()) && readable(more));
            clickWhenEnabled(shownActionButton(activity));
        }
        String expected = activity.getString(StyleResourceIds.locationTitle);
        assertTrue("location notice", pump(() -> expected.equals(noticeTitle(activity)), 10));
        clickWhenEnabled(activity.findViewById(R.id.second_button));
        // the notice runs its action once its buttons' short delay has passed
        assertTrue("permission asked", pump(() -> shadowOf(activity).getLastRequestedPermission() != null, 10));
        return activity;
    }

    /** Taps the user's own place in home's eyecatcher row, by its word, and confirms the price on the notice it shows. */
    private static void confirmEyecatcher(Activity activity) throws InterruptedException {
        View tile = activity.findViewById(R.id.eyecatchers_tile);
        // home binds its tiles a moment after it first shows
        assertTrue("tile ready", pump(tile::hasOnClickListeners, 10));
        View row = activity.findViewById(R.id.eyecatchers_container);
        ((NestedScrollView) activity.findViewById(R.id.main_scroll_view)).scrollTo(0, row.getTop()); // the user scrolls down to the row
        assertTrue("row seen", pump(() -> seen(tile, "Become an eyecatcher") != null, 10));
        clickWhenEnabled(tile);
        String expected = "Become an eyecatcher";
        assertTrue("price notice", pump(() -> expected.equals(noticeTitle(activity)), 10));
        clickWhenEnabled(activity.findViewById(R.id.second_button));
    }

    /** A finger moves the slider's thumb from one value to another. */
    private static void drag(RangeSlider slider, float from, float to) {
        float y = slider.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, at(slider, from), y);
        touch(slider, MotionEvent.ACTION_MOVE, at(slider, (from + to) / 2), y);
        touch(slider, MotionEvent.ACTION_MOVE, at(slider, to), y);
        touch(slider, MotionEvent.ACTION_UP, at(slider, to), y);
    }

    /** Where on the slider's track the value lies. */
    private static float at(RangeSlider slider, float value) {
        return slider.getTrackSidePadding()
                + (value - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom()) * slider.getTrackWidth();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The control on screen whose words (its description) say what it does, once it is drawn. */
    private static View control(View root, String words) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(words + " not seen", pump(() -> (found[0] = described(root, words)) != null && drawn(found[0]), 10));
        return found[0];
    }

    /** Whether the view is drawn on the page, not covered: the page drawn without it differs where it stands. */
    private static boolean drawn(View view) {
        View page = view.getRootView();
        Bitmap with = draw(page);
        view.setVisibility(View.INVISIBLE);
        Bitmap without = draw(page);
        view.setVisibility(View.VISIBLE);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                if (with.getPixel(x, y) != without.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Bitmap draw(View page) {
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        draw(page, bitmap);
        return bitmap;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeShowsVisitorsNearbyAndEyecatchersFromTheBackend() throws Exception {
        seedAnna();
        anna.latitude = 52.52;
        anna.longitude = 13.40;
        anna.hasLocation = true;
        State.Account ben = person("ben", 1, "1990-01-01", 52.53, 13.40);
        State.Account carl = person("carl", 1, "1988-06-01", 52.60, 13.40);
        anna.visitors.put(ben.slug, System.currentTimeMillis());
        anna.newVisitors.add(ben.slug);
        carl.eyecatcherUntil = System.currentTimeMillis() + 3600_000L;

        Activity activity = loggedIn();

        assertTrue("visitors row", pump(() -> slugs(Identifiers.UserListTypeIdentifier.VISITORS).contains(ben.slug)
                && itemCount(activity, R.id.visitors_list) > 0, 20));
        assertTrue("eyecatchers", pump(() -> slugs(Identifiers.UserListTypeIdentifier.EYECATCHER).contains(carl.slug)
                && itemCount(activity, R.id.eyecatchers_list) > 0, 20));
        assertTrue("nearby grid", pump(() -> slugs(Identifiers.UserListTypeIdentifier.RADAR).contains(ben.slug)
                && itemCount(activity, R.id.neighborhood_list) > 0, 20));

        // scrolled until the eyecatchers rest on the bottom bar, their row shows whole: label and avatars
        View row = activity.findViewById(R.id.eyecatchers_container);
        int[] rowAt = new int[2];
        int[] barAt = new int[2];
        row.getLocationInWindow(rowAt);
        MainActivity.getInstance().bottomNavigation.getLocationInWindow(barAt);
        activity.findViewById(R.id.main_scroll_view).scrollBy(0, rowAt[1] + row.getHeight() - barAt[1]);
        Rect shown = new Rect();
        assertTrue("the eyecatchers are cut off", pump(() -> seen(row, "Become an eyecatcher") != null
                && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight() && shown.bottom == barAt[1], 5));
    }

    /** Home's toolbar button, which opens the own profile, shows the own photo, also after the buy page. */
    @Test
    public void homeToolbarButtonShowsTheOwnPhotoAfterTheBuyPage() throws Exception {
        seedAnna();
        uploadPhoto(anna, false);
        Activity activity = loggedIn();
        clickWhenEnabled(activity.findViewById(R.id.toolbar_menu_container));
        assertTrue(pump(() -> NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.Page_BuyCredits, 10));
        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pump(() -> NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_MAIN, 10));
        View button = control(activity.getWindow().getDecorView(), "Your profile");
        assertTrue("the own photo is not shown", pump(() -> showsPhoto(button), 10));
    }

    /**
     * The radar asks for the location and shows the nearby men, nearest first; its age button,
     * there while they are shown, opens the age sheet, whose slider a finger moves, and Save
     * keeps the range; the toolbar's toggle shows them as a list and back as the circle.
     */
    @Test
    public void radarAllowAsksForTheLocationAndListsNearbyProfilesNearestFirst() throws Exception {
        seedAnna();
        List<String> men = new ArrayList<>();
        for (int i = 6; i > 0; i--) { // the circle shows six or more
            men.add(0, person("ben" + i, 1, "1990-01-01", 52.52 + i * 0.01, 13.40).slug);
        }
        person("dora", 0, "1992-03-03", 52.52, 13.41);
        deviceAt(52.52, 13.40);

        Activity activity = radarAskingForLocation(true);
        answerPermission(activity, true);

        assertTrue("location sent", pump(() -> anna.hasLocation, 20));
        assertEquals(52.52, anna.latitude, 0.0001);
        assertEquals(13.40, anna.longitude, 0.0001);
        assertTrue("nearby men, nearest first", pump(() -> slugs(Identifiers.UserListTypeIdentifier.RADAR).equals(men), 20));

        clickWhenEnabled(activity.findViewById(R.id.age_range_button));
        assertTrue("age sheet", pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RangeSlider slider = sheet.findViewById(R.id.age_slider);
        assertTrue("slider shown", pump(() -> onScreen(slider) && seen(sheet, "18 - 99") != null, 10));
        drag(slider, 18, 30.5f);
        drag(slider, 99, 45.5f);
        assertTrue("range shown", seen(sheet, "30 - 45") != null);
        clickWhenEnabled(sheet.findViewById(R.id.action_button));

        assertTrue("range kept", pump(() -> anna.ageFrom == 30 && anna.ageTo == 45, 10));

        // the toolbar's mode toggle shows the men as a list, and from the list the circle again
        View page = activity.getWindow().getDecorView();
        clickWhenEnabled(control(page, "Radar or list"));
        assertTrue("the list", pump(() -> seen(activity.findViewById(R.id.radar_recycler_view), "ben1") != null, 10));
        clickWhenEnabled(control(page, "Radar or list"));
        assertTrue("the circle", pump(() -> activity.findViewById(R.id.radar_recycler_view) == null, 10));
    }

    /** With fewer than six people near, the radar circle's page says why it shows none; with nobody near, its list says so. */
    @Test
    public void radarWithFewNearbySaysWhyItIsEmpty() throws Exception {
        seedAnna();
        deviceAt(52.52, 13.40);

        Activity activity = radarAskingForLocation(true);
        answerPermission(activity, true);

        assertTrue("nobody near", pump(() -> DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.RADAR) != null
                && slugs(Identifiers.UserListTypeIdentifier.RADAR).isEmpty(), 20));
        View page = activity.findViewById(R.id.empty_view);
        assertTrue("the empty page's words", pump(() -> seen(page, "Too few people near you") != null
                && seen(page, "The radar shows people once six or more are near you.") != null, 10));

        clickWhenEnabled(control(activity.getWindow().getDecorView(), "Radar or list"));
        assertTrue("the empty list's words", pump(() -> seen(activity.findViewById(R.id.radar_empty_state_view), "Nobody around") != null
                && seen(activity.findViewById(R.id.radar_empty_state_view), "Nobody is near you right now.") != null, 10));
    }

    /**
     * With people out to the radar's last ring (six a ring, the last one full and one more beyond
     * it), the circle page shows them on its rings.
     */
    @Test
    public void radarFilledToItsLastRingShowsTheRings() throws Exception {
        seedAnna();
        float[] rings = {5, 10, 15, 20, 25, 40, 55, 70, 85, 100, 200, 300};
        for (int ring = 0; ring < rings.length; ring++) {
            for (int i = 0; i < (ring < rings.length - 1 ? 6 : 13); i++) { // the last ring takes twelve
                person("ben" + ring + "x" + i, 1, "1990-01-01", 52.52 + (rings[ring] - 1) / 111.19, 13.40);
            }
        }
        deviceAt(52.52, 13.40);

        Activity activity = radarAskingForLocation(true);
        answerPermission(activity, true);

        assertTrue("the people near", pump(() -> slugs(Identifiers.UserListTypeIdentifier.RADAR).size() == 79, 20));
        // the inner rings are in view, each with its distance
        View page = activity.getWindow().getDecorView();
        assertTrue("the rings", pump(() -> seen(page, "5 km") != null && seen(page, "10 km") != null, 10));
    }

    @Test
    public void searchFiltersChangeTheResult() throws Exception {
        seedAnna();
        anna.properties.put("adultcontent", 1); // the search then offers the intention too
        State.Account ben = person("ben", 1, "1990-01-01", 52.53, 13.40);
        State.Account dora = person("dora", 0, "1992-03-03", 52.52, 13.41);
        State.Account eva = person("eva", 0, "1985-07-07", 52.50, 13.42);
        // the search runs around the device's location; the permission was given before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(52.52, 13.40);
        Activity activity = loggedIn();

        // the empty visitors list of the contacts page leads to the search
        tapTab(MenuIds.menuLowerD);
        assertTrue("visitors footer", pump(() -> shownActionButton(activity) != null, 10));
        clickWhenEnabled(shownActionButton(activity));
        assertTrue("men, as the saved search gender says", pump(() -> slugs(Identifiers.UserListTypeIdentifier.SEARCH).equals(List.of(ben.slug)), 20));
        // the page is drawn as the screen shows it
        View page = activity.getWindow().getDecorView();
        draw(page);

        // men -> both -> women only, then save, by the buttons' words
        assertTrue(pump(() -> seen(page, "Female") != null, 10));
        assertTrue("the intention row's name", seen(page, "Looking for") != null);
        clickWhenEnabled(seen(page, "Female"));
        clickWhenEnabled(seen(page, "Male"));
        clickWhenEnabled(activity.findViewById(R.id.search_save_button));

        assertTrue("women only", pump(() -> {
            List<String> found = slugs(Identifiers.UserListTypeIdentifier.SEARCH);
            return found.size() == 2 && found.contains(dora.slug) && found.contains(eva.slug);
        }, 20));
    }

    @Test
    public void matchGameLikeButtonVotesHotAndMakesAMatch() throws Exception {
        seedAnna();
        State.Account ben = person("ben", 1, "1990-01-01", 52.53, 13.40);
        ben.votes.put(anna.slug, true);
        ben.likes.put(anna.slug, System.currentTimeMillis());
        Activity activity = loggedIn();

        tapTab(MenuIds.menuLowerC);
        assertTrue("ben's card", pump(() -> {
            SwipeFlingAdapterView cards = activity.findViewById(R.id.match_game_swipe_view);
            return cards != null && cards.getAdapter() != null && cards.getAdapter().getCount() > 0
                    && ((UserProfile) cards.getAdapter().getItem(0)).getSlug().equals(ben.slug)
                    && cards.getTopCardListener() != null;
        }, 20));

        control(activity.getWindow().getDecorView(), "Pass");
        control(activity.getWindow().getDecorView(), "Write a message"); // the chat button beside the votes
        View[] name = new View[1];
        // drawn on his photo, and it reads there
        assertTrue("ben's name readable on his card", pump(() -> (name[0] = seen(activity.findViewById(R.id.match_game_swipe_view), "ben")) != null
                && readable((TextView) name[0]), 10));

        clickWhenEnabled(control(activity.getWindow().getDecorView(), "Like"));

        assertTrue("hot vote", pump(() -> Boolean.TRUE.equals(anna.votes.get(ben.slug)), 20));
        assertTrue("a match both ways", anna.newMatches.contains(ben.slug) && ben.newMatches.contains(anna.slug));
    }

    @Test
    public void eyecatcherTileFeaturesTheUserForCredits() throws Exception {
        seedAnna();
        anna.credits = 100;
        uploadPhoto(anna, false);
        State.Account carl = person("carl", 1, "1988-06-01", 52.60, 13.40);
        carl.eyecatcherUntil = System.currentTimeMillis() + 3600_000L;
        Activity activity = loggedIn();
        // the daily credits of the login are booked first
        assertTrue(pump(() -> slugs(Identifiers.UserListTypeIdentifier.EYECATCHER).contains(carl.slug)
                && anna.lastDailyCredit != null && DataService.getInstance().getCreditBalance() >= 100, 20));

        int before = anna.credits;

        confirmEyecatcher(activity);

        assertTrue("featured", pump(() -> slugs(Identifiers.UserListTypeIdentifier.EYECATCHER).contains(anna.slug), 20));
        assertEquals(before - 20, anna.credits);
        assertTrue(anna.eyecatcherUntil > System.currentTimeMillis());
        // the own photo above "You are an eyecatcher" is drawn, not only shown
        View avatar = activity.findViewById(R.id.own_avatar);
        assertTrue("own photo not drawn", pump(() -> seen(activity.findViewById(R.id.eyecatchers_container), "You are an eyecatcher") != null
                && showsPhoto(avatar), 10));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void deniedLocationPermissionKeepsTheNoticeAndSendsNothing() throws Exception {
        seedAnna();
        person("ben", 1, "1990-01-01", 52.53, 13.40);
        deviceAt(52.52, 13.40);

        Activity activity = radarAskingForLocation(false);
        answerPermission(activity, false);
        pump(() -> false, 2);

        assertFalse(anna.hasLocation);
        assertEquals(activity.getString(StyleResourceIds.locationTitle), noticeTitle(activity));
        assertTrue(slugs(Identifiers.UserListTypeIdentifier.RADAR).isEmpty());
        View list = activity.findViewById(R.id.radar_recycler_view);
        assertTrue(list == null || list.getVisibility() != View.VISIBLE);
    }

    @Test
    public void eyecatcherWithCreditsShortIsRefusedWith402() throws Exception {
        seedAnna();
        anna.credits = 100;
        State.Account carl = person("carl", 1, "1988-06-01", 52.60, 13.40);
        carl.eyecatcherUntil = System.currentTimeMillis() + 3600_000L;
        Activity activity = loggedIn();
        // the daily credits of the login are booked first
        assertTrue(pump(() -> slugs(Identifiers.UserListTypeIdentifier.EYECATCHER).contains(carl.slug)
                && anna.lastDailyCredit != null && DataService.getInstance().getCreditBalance() >= 100, 20));
        anna.credits = 5; // spent on another device meanwhile

        AtomicReference<Object> status = new AtomicReference<>();
        BroadcastReceiver errors = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code") == DataServiceGlobals.RequestIdentifier.CREATE_EYECATCHER) {
                    status.set(intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code"));
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(errors, new IntentFilter("NOTIF_API_REQUEST_ERROR"));

        confirmEyecatcher(activity);

        assertTrue("402", pump(() -> status.get() != null, 20));
        assertEquals(402, ((org.springframework.http.HttpStatus) status.get()).value());
        assertEquals(5, anna.credits);
        assertFalse(slugs(Identifiers.UserListTypeIdentifier.EYECATCHER).contains(anna.slug));
    }
}
