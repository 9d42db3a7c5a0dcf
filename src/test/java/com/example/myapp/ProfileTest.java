package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.userprofile.UserProfileRedesignedFragment;
import app.util.AppUtils;
import backend.State;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import gallery.PhotoGalleryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.springframework.http.HttpStatus;

/**
 * Profiles, photos and likes (jobs.md §3 jobs 11, 12, 17, 18, 20): the signed-in user opens other
 * profiles, likes them, asks for a private gallery, manages own photos and edits the own profile,
 * each through the page or DataService call the app makes, against the backend replacement.
 */
public class ProfileTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    // ------------------------------------------------------------------ jobs

    /** Job 11: a profile opened from a list is loaded and shown, and the owner gets a visit. */
    @Test
    public void openingAProfileShowsItAndRecordsTheVisit() throws Exception {
        State.Account me = account("anna");
        State.Account other = account("bruno");
        signIn(me);

        AppUtils.showUserProfile2(other.slug, null);
        Fragment page = waitForPage(UserProfileRedesignedFragment.class);

        assertTrue(waitFor(() -> text(page, ResourceIds.resIdLowerFd).startsWith("bruno, "), 10));
        assertTrue(other.visitors.containsKey(me.slug));
    }

    /** Job 11: unlocking a gated profile costs 5 credits; a short balance gets 402. */
    @Test
    public void unlockingAProfileNeedsCredits() throws Exception {
        State.Account me = account("anna");
        State.Account other = account("bruno");
        signIn(me);
        // the app claims the daily credits at sign-in; the balance is set once they are booked
        assertTrue(waitFor(() -> me.lastDailyCredit != null, 10));
        me.credits = 3;
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.UnlockUserProfile);

        DataService.getInstance().unlockProfile(other.slug);
        assertTrue(waitFor(() -> !errors.isEmpty(), 10));
        assertEquals(402, errors.get(0).value());
        assertFalse(me.unlocked.contains(other.slug));

        me.credits = 7;
        DataService.getInstance().unlockProfile(other.slug);
        assertTrue(waitFor(() -> me.unlocked.contains(other.slug), 10));
        assertEquals(2, me.credits);
    }

    /** Job 12: the like button on a profile that already likes back makes a match; again unlikes. */
    @Test
    public void likeButtonMakesAMatchAndUnlikes() throws Exception {
        State.Account me = account("anna");
        State.Account other = account("bruno");
        other.likes.put(me.slug, System.currentTimeMillis());
        signIn(me);

        AppUtils.showUserProfile2(other.slug, null);
        Fragment page = waitForPage(UserProfileRedesignedFragment.class);
        View likeButton = page.getView().findViewById(ResourceIds.voteButton);
        assertTrue(waitFor(() -> text(page, ResourceIds.resIdLowerFd).startsWith("bruno, "), 10));
        settle(3000); // the page ignores taps until its content has faded in

        likeButton.performClick();
        assertTrue(waitFor(() -> me.likes.containsKey(other.slug), 10));
        assertTrue(me.newMatches.contains(other.slug));
        assertTrue(waitFor(() -> text(page, ResourceIds.voteButton).equals(MyApplication.getInstance().getString(StringIds.action_unlike)), 10));

        settle(2500); // the next vote is taken 2 s after the page has refreshed
        likeButton.performClick();
        assertTrue(waitFor(() -> !me.likes.containsKey(other.slug), 10));
        assertFalse(me.newMatches.contains(other.slug));
    }

    /** Job 12: the preference donut's choice is stored for the rated profile. */
    @Test
    public void preferenceIsStored() throws Exception {
        State.Account me = account("anna");
        State.Account other = account("bruno");
        signIn(me);

        DataService.getInstance().updatePreference(other.slug, PreferenceIdentifier.MAYBE);
        assertTrue(waitFor(() -> "maybe".equals(me.preferences.get(other.slug)), 10));
    }

    /** Job 17: another user's photos open in the gallery; a private gallery is asked for once. */
    @Test
    public void privateGalleryIsRequestedOnce() throws Exception {
        State.Account me = account("anna");
        State.Account other = account("bruno");
        State.Image hidden = new State.Image();
        hidden.id = 4711;
        hidden.media = "hidden.jpg";
        hidden.hidden = true;
        other.images.add(hidden);
        me.credits = 100;
        signIn(me);

        AppUtils.showUserGallery(other.slug, hidden.id);
        waitForPage(PhotoGalleryFragment.class);
        assertTrue(waitFor(() -> DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(other.slug) != null, 10));
        UserProfile profile = DataCachingManager.getInstance().getFullDetailsOrCurrentProfile(other.slug);

        List<Intent> finished = requestsFinished(DataServiceGlobals.RequestIdentifier.CREATE_GALLERY_REQUEST);
        DataService.getInstance().createGalleryRequest(profile, true);
        assertTrue(waitFor(() -> !finished.isEmpty(), 10)); // a pending request drops a second ask
        assertTrue(other.galleryRequests.contains(me.slug));

        // asked again: the server answers 409 and nothing is booked twice
        int credits = me.credits;
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.CREATE_GALLERY_REQUEST);
        DataService.getInstance().createGalleryRequest(profile, true);
        assertTrue(waitFor(() -> !errors.isEmpty(), 10));
        assertEquals(409, errors.get(0).value());
        assertEquals(credits, me.credits);
    }

    /** Job 18: a cropped photo is uploaded, becomes the avatar, is hidden, shown and deleted. */
    @Test
    public void ownPhotoIsUploadedHiddenAndDeleted() throws Exception {
        State.Account me = account("anna");
        signIn(me);

        DataService.getInstance().uploadImages(new Uri[]{imageFile(800, 800)}, false, true);
        assertTrue(waitFor(() -> me.images.size() == 1, 15));
        State.Image image = me.images.get(0);
        assertTrue(image.avatar);
        // the app hides an image it shows: its own profile has reloaded with the new avatar
        assertTrue(waitFor(() -> hasImage(image.id), 10));

        DataService.getInstance().hideImage(image.id);
        assertTrue(waitFor(() -> image.hidden, 10));
        assertFalse(image.avatar);

        DataService.getInstance().showImage(image.id);
        assertTrue(waitFor(() -> !image.hidden, 10));

        assertTrue(waitFor(() -> hasImage(image.id), 10));
        UserProfile own = DataCachingManager.getInstance().getCurrentUser();
        DataService.getInstance().deleteImage(own.getGallery()[0]);
        assertTrue(waitFor(() -> me.images.isEmpty(), 10));
    }

    /** Job 20: the own profile page edits the slogan and a property. */
    @Test
    public void ownProfileSloganAndPropertyAreSaved() throws Exception {
        State.Account me = account("anna");
        signIn(me);

        AppUtils.showUserProfileDirect(me.slug);
        UserProfileRedesignedFragment page = waitForPage(UserProfileRedesignedFragment.class);
        page.onSelected("Coffee first");
        assertTrue(waitFor(() -> "Coffee first".equals(me.slogan), 10));

        DataService.getInstance().updateProperty("relationship", 2);
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(me.properties.get("relationship")), 10));
    }

    // ------------------------------------------------------------------ rules

    /** The profile's click ids are the ids of its views: the counters open the like lists. */
    @Test
    public void ownCountersOpenTheLikeLists() throws Exception {
        State.Account me = account("anna");
        signIn(me);

        AppUtils.showUserProfileDirect(me.slug);
        Fragment page = waitForPage(UserProfileRedesignedFragment.class);
        settle(3000);
        page.getView().findViewById(ResourceIds.matchesButton).performClick();
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage2() == com.example.myapp.constants.Identifiers.PageIdentifier.PAGE_MATCHES_LIST, 10));
    }

    /** A slogan of blanks only is not sent; the old slogan stays. */
    @Test
    public void blankSloganIsNotSent() throws Exception {
        State.Account me = account("anna");
        me.slogan = "Hello";
        signIn(me);

        AppUtils.showUserProfileDirect(me.slug);
        UserProfileRedesignedFragment page = waitForPage(UserProfileRedesignedFragment.class);
        page.onSelected("   ");
        waitFor(() -> false, 2);
        assertEquals("Hello", me.slogan);
    }

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, name.equals("anna") ? 1 : 0,
                "1990-05-01", "Berlin", "DE");
    }

    /** Starts the app and logs in as the login page does. */
    private void signIn(State.Account account) throws Exception {
        launch();
        assertTrue(waitFor(AppTestBase::startPageShown, 20));
        assertTrue(waitFor(() -> DataService.getInstance().submitLogin("username", account.username, PASSWORD, false, false), 20));
        assertTrue(waitFor(() -> DataCachingManager.getInstance().getCurrentUser() != null
                && account.slug.equals(DataCachingManager.getInstance().getCurrentUser().getSlug()), 20));
        settle(1000);
    }

    private static String text(Fragment page, int id) {
        View v = page.getView() == null ? null : page.getView().findViewById(id);
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    /** Lets posted and delayed work of the main looper (fades, delayed posts) run. */
    private static void settle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Collects the HTTP status of the failed requests of one kind. */
    private static List<HttpStatus> requestErrors(DataServiceGlobals.RequestIdentifier kind) {
        List<HttpStatus> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object code = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
                Object request = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                if (code instanceof HttpStatus && kind == request) {
                    errors.add((HttpStatus) code);
                }
            }
        }, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        return errors;
    }

    /** Collects the finished requests of one kind, as the app announces them. */
    private static List<Intent> requestsFinished(DataServiceGlobals.RequestIdentifier kind) {
        List<Intent> finished = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (kind == intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code")) {
                    finished.add(intent);
                }
            }
        }, new IntentFilter("NOTIF_API_Request_Finshed"));
        return finished;
    }

    private static boolean hasImage(int id) {
        UserProfile own = DataCachingManager.getInstance().getCurrentUser();
        return own != null && own.getGallery() != null && own.getGallery().length > 0 && own.getGallery()[0].getImageId() == id;
    }

    /** A plain square photo in the cache, as the crop screen leaves it. */
    private static Uri imageFile(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        File file = new File(MyApplication.getInstance().getCacheDir(), "temp_profile_image_cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
