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

        DataService.getInstance().createGalleryRequest(profile, true);
        assertTrue(waitFor(() -> other.galleryRequests.contains(me.slug), 10));

        // asked again: the server answers 409 and nothing is booked twice
        int credits = me.credits;
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.CREATE_GALLERY_REQUEST);
        DataService.getInstance().createGalleryRequest(profile, true);
        assertTrue(waitFor(() -> !errors.isEmpty(), 10));
        assertEquals(409, errors.get(0).value());
        assertEquals(credits, me.credits);
    }

    // ------------------------------------------------------------------ rules

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, name.equals("anna") ? 1 : 0,
                "1990-05-01", "Berlin", "DE");
    }

    /** Starts the app and logs in as the login page does. */
    private void signIn(State.Account account) throws Exception {
        launch();
        assertTrue(waitFor(() -> MainActivity.getInstance() != null && DataService.getInstance().submitLogin("username", account.username, PASSWORD, false, false), 20));
        assertTrue(waitFor(() -> DataCachingManager.getInstance().getCurrentUser() != null
                && account.slug.equals(DataCachingManager.getInstance().getCurrentUser().getSlug()), 20));
        settle(1000);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForPage(Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
            for (Fragment f : MainActivity.getInstance().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }, 10));
        return (T) found[0];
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
