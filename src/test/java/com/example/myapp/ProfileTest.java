package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactsContainerFragment;
import app.credits.CreditsOperationsFragment;
import app.userprofile.UserProfileRedesignedFragment;
import backend.State;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.yalantis.ucrop.UCropActivity;
import gallery.PhotoGalleryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Profiles, photos and likes: the signed-in user opens other profiles from a list, unlocks them,
 * likes them, asks for a private gallery, adds a photo, rates preferences and edits the own
 * profile, by the controls on screen, against the backend replacement.
 */
public class ProfileTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    // ------------------------------------------------------------------ jobs

    /**
     * A visitor's card is gated; an unlock that is paid for asks for the balance again,
     * and the card then opens the profile, which shows what the visitor likes.
     */
    @Test
    public void visitorIsUnlockedFromTheListAndOpened() throws Exception {
        State.Account me = account("annabel");
        State.Account other = account("bruno");
        me.autoUnlockImages = true; // the user's setting: unlocks go without asking each time
        me.properties.put("adultcontent", 1);
        other.preferences.put("cam", "like");
        View list = visitorsWithCreditsSpentElsewhere(me, other, 7);

        card(list, "bruno").performClick();
        assertTrue(waitFor(() -> me.unlocked.contains(other.slug), 10));
        assertTrue(waitFor(() -> "2".equals(text(MainActivity.getInstance().findViewById(R.id.toolbar_hearts_count))), 10));

        card(list, "bruno").performClick();
        Fragment page = waitForPage(UserProfileRedesignedFragment.class);
        assertTrue(waitFor(() -> text(page.getView(), ResourceIds.resIdLowerFd).startsWith("bruno, "), 10));
        assertTrue(other.visitors.containsKey(me.slug));
        // bruno's like list, with the words under it that say what it is
        View likesHint = page.getView().findViewById(ResourceIds.resIdLowerPd);
        scrollTo(likesHint);
        assertTrue(waitFor(() -> seen(page.getView().findViewById(ResourceIds.resIdLowerQd), "Cam") != null
                && seen(likesHint, "Rated Like.") != null, 10));
    }

    /**
     * The like button on a profile that already likes back makes a match; again unlikes. The chat
     * button beside it opens the chat with that user.
     */
    @Test
    public void likeButtonMakesAMatchAndUnlikes() throws Exception {
        State.Account me = account("annabel");
        State.Account other = account("bruno");
        other.likes.put(me.slug, System.currentTimeMillis());
        Fragment page = openFromVisitors(me, other);
        View likeButton = page.getView().findViewById(ResourceIds.voteButton);
        settle(3); // the page ignores taps until its content has faded in
        assertTrue("the like counters are the own profile's", seen(page.getView(), "Who likes me") == null
                && page.getView().findViewById(ResourceIds.matchesButton).getVisibility() != View.VISIBLE);

        assertTrue(seen(likeButton, "Like") != null && likeButton.getHeight() >= 48 && paints(likeButton));
        clickWhenEnabled(likeButton);
        assertTrue(waitFor(() -> me.likes.containsKey(other.slug), 10));
        assertTrue(me.newMatches.contains(other.slug));
        assertTrue(waitFor(() -> seen(likeButton, "Unlike") != null, 10));

        settle(3); // the next vote is taken 2 s after the page has refreshed
        clickWhenEnabled(likeButton);
        assertTrue(waitFor(() -> !me.likes.containsKey(other.slug), 10));
        assertFalse(me.newMatches.contains(other.slug));
        assertTrue(waitFor(() -> seen(likeButton, "Like") != null, 10));

        View chatButton = page.getView().findViewById(ResourceIds.startChatButton);
        assertTrue(seen(chatButton, "Chat") != null && chatButton.getHeight() >= 48 && paints(chatButton));
        clickWhenEnabled(chatButton);
        View chat = waitForPage(ChatviewRedesignedFragment.class).getView();
        assertTrue(waitFor(() -> onScreen(chat.findViewById(ResourceIds.message_input_edittext)), 10));
    }

    /** An unrated preference dragged on the donut to its like side is rated like. */
    @Test
    public void preferenceIsRatedOnTheDonut() throws Exception {
        State.Account me = account("annabel");
        me.properties.put("adultcontent", 1);
        View page = ownProfile(me);
        View likes = page.findViewById(ResourceIds.resIdLowerQd);
        assertTrue(waitFor(() -> find(page, v -> "Cam".equals(text(v))) != null, 10));
        // the like list, empty yet, says so
        View likesEmpty = page.findViewById(ResourceIds.resIdLowerOd);
        scrollTo(likesEmpty);
        assertTrue(waitFor(() -> seen(likesEmpty, "Nothing you like yet.") != null, 10));
        settle(3);

        find(page, v -> "Cam".equals(text(v))).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(sheet::isShowing, 5));
        View donut = sheet.findViewById(ResourceIds.preferences_selector);
        // the label is picked up in the donut's middle and dropped on its right, whose word is Like
        float middleY = donut.getHeight() - donut.getWidth() / 2f;
        assertEquals("Like", wordDrawnNear(donut, donut.getWidth() - 4, middleY));
        // a drag that is taken away (cancelled) drops nothing: the label rests in the middle again
        touch(donut, MotionEvent.ACTION_DOWN, donut.getWidth() / 2f, middleY);
        touch(donut, MotionEvent.ACTION_MOVE, donut.getWidth() - 4, middleY);
        touch(donut, MotionEvent.ACTION_CANCEL, donut.getWidth() - 4, middleY);
        assertEquals("Cam", wordDrawnNear(donut, donut.getWidth() / 2f, middleY));
        touch(donut, MotionEvent.ACTION_DOWN, donut.getWidth() / 2f, middleY);
        touch(donut, MotionEvent.ACTION_MOVE, donut.getWidth() - 4, middleY);
        touch(donut, MotionEvent.ACTION_UP, donut.getWidth() - 4, middleY);

        assertTrue(waitFor(() -> "like".equals(me.preferences.get("cam")), 10));
        assertTrue(waitFor(() -> find(likes, v -> "Cam".equals(text(v))) != null, 10));
        assertFalse(likesEmpty.isShown());
    }

    /** A hidden photo shows as a locked tile; tapping it asks for the private gallery. */
    @Test
    public void privateGalleryIsAskedForFromTheLockedTile() throws Exception {
        State.Account me = account("annabel");
        State.Account other = account("bruno");
        State.Image hidden = new State.Image();
        hidden.id = 4711;
        hidden.media = "hidden.jpg";
        hidden.hidden = true;
        other.images.add(hidden);
        me.credits = 100;
        Fragment page = openFromVisitors(me, other);
        settle(3);

        // the gallery: about, the avatar, then the locked photo
        galleryTile(page.getView(), 2).performClick();
        assertTrue(waitFor(() -> "Private photos".equals(banner(ResourceIds.titleView)), 10));
        banner().findViewById(ResourceIds.secondButton).performClick();

        assertTrue(waitFor(() -> other.galleryRequests.contains(me.slug), 10));
    }

    /** Another user's uploaded photo is drawn through the image server at the size the page asks for. */
    @Test
    public void uploadedPhotoIsDrawnAtThePageSize() throws Exception {
        State.Account me = account("annabel");
        State.Account other = account("bruno");
        uploadPhoto(other, false);
        Fragment page = openFromVisitors(me, other);
        // the main photo's tile shows its age and city whole, dark on its white card
        RecyclerView gallery = page.getView().findViewById(ResourceIds.resIdLowerFc);
        assertTrue("the tile's city not seen", waitFor(() -> seen(gallery, "Berlin") != null, 10));
        TextView city = (TextView) seen(gallery, "Berlin");
        Rect shown = new Rect();
        assertTrue("the tile's city cut off", city.getGlobalVisibleRect(shown) && shown.height() == city.getHeight());
        assertTrue("the tile's age and city not readable", waitFor(() -> readable(city) && readable((TextView) seen(gallery, "years")), 5));

        // the gallery: about, then the main photo
        Bitmap photo = drawn(galleryTile(page.getView(), 1));
        assertEquals(720, photo.getWidth()); // the full display width the page asks for, square
        assertEquals(720, photo.getHeight());
        assertTrue(near(photo.getPixel(180, 360), RED) && near(photo.getPixel(540, 360), BLUE));
        assertTrue(blended(photo) < photo.getWidth() / 50);
    }

    /**
     * The own "+" tile offers gallery, camera and cancel; a picked photo under 400 px is refused by a
     * notice, a large one becomes the avatar.
     */
    @Test
    public void photoIsAddedByThePlusTile() throws Exception {
        State.Account me = account("annabel");
        View page = ownProfile(me);
        settle(3);
        ShadowActivity host = shadowOf(MainActivity.getInstance());

        galleryTile(page, 2).performClick(); // the "+" tile after about and the avatar
        assertTrue(waitFor(() -> "Choose from gallery".equals(banner(ResourceIds.secondButton)), 10));
        assertEquals("Take a photo", banner(ResourceIds.thirdButton));
        assertEquals("Cancel", banner(ResourceIds.firstButton));
        banner().findViewById(ResourceIds.thirdButton).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> (started[0] = startedForResult(host, MediaStore.ACTION_IMAGE_CAPTURE)) != null, 5));
        host.receiveResult(started[0].intent, Activity.RESULT_CANCELED, null); // the user backs out
        assertTrue(waitFor(() -> !banner().isShown(), 5));

        galleryTile(page, 2).performClick();
        assertTrue(waitFor(() -> "Choose from gallery".equals(banner(ResourceIds.secondButton)), 10));
        banner().findViewById(ResourceIds.secondButton).performClick();
        assertTrue(waitFor(() -> (started[0] = startedForResult(host, Intent.ACTION_GET_CONTENT)) != null, 5));

        // a photo under 400 px is refused by its notice
        host.receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().setData(imageFile(300, 300)));
        View screen = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue("the notice is not seen", waitFor(() -> seen(screen, "Photo too small") != null, 10));

        galleryTile(page, 2).performClick();
        assertTrue(waitFor(() -> "Choose from gallery".equals(banner(ResourceIds.secondButton)), 10));
        banner().findViewById(ResourceIds.secondButton).performClick();
        assertTrue(waitFor(() -> (started[0] = startedForResult(host, Intent.ACTION_GET_CONTENT)) != null, 5));
        // the host's part: the picker answers with a photo, then Android runs the crop screen
        host.receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().setData(imageFile(800, 600)));
        assertTrue(waitFor(() -> (started[0] = startedForResult(host, null)) != null, 10));
        Activity crop = Robolectric.buildActivity(UCropActivity.class, new Intent(started[0].intent)).setup().get();
        host.receiveResult(started[0].intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertTrue(waitFor(() -> me.images.size() == 1, 15));
        assertTrue(me.images.get(0).avatar);
        assertTrue(waitFor(() -> {
            UserProfile own = DataCachingManager.getInstance().getCurrentUser();
            return own.getAvatarImage() != null && own.getAvatarImage().getImageId() == me.images.get(0).id;
        }, 10));
    }

    /**
     * The own gallery page, opened by the profile's photo: the second photo, still being checked
     * by the server and picked in the thumbnails' row under the photo, says so by its button's
     * notice, is hidden and shown again by its hide button and made the profile photo by its
     * profile-photo button; the first is then deleted by its delete button.
     */
    @Test
    public void ownPhotoIsHiddenMadeTheProfilePhotoAndDeletedOnTheGalleryPage() throws Exception {
        State.Account me = account("annabel");
        uploadPhoto(me, false); // the first becomes the profile photo
        uploadPhoto(me, false);
        me.images.get(1).checked = false; // the server is still checking the second
        View profile = ownProfile(me);
        settle(3);
        clickWhenEnabled(galleryTile(profile, 1));
        View page = waitForPage(PhotoGalleryFragment.class).getView();
        RecyclerView thumbnails = page.findViewById(R.id.photo_gallery_layout_recycler_view);
        assertTrue(waitFor(() -> thumbnails.getChildCount() == 2 && onScreen(thumbnails.getChildAt(1)), 10));
        assertTrue("a thumbnail-high row", thumbnails.getHeight() < page.getHeight() / 3);
        View photo = page.findViewById(R.id.photo_gallery_layout_background);
        int[] photoAt = new int[2], rowAt = new int[2];
        photo.getLocationInWindow(photoAt);
        thumbnails.getLocationInWindow(rowAt);
        assertTrue("the photo ends above the row", photoAt[1] + photo.getHeight() <= rowAt[1]);
        // a checked photo has no such notice
        assertTrue(described(page, "Photo is being checked") == null);
        clickWhenEnabled(thumbnails.getChildAt(1));

        clickWhenEnabled(control(page, "Photo is being checked"));
        assertTrue(waitFor(() -> seen(banner(), "Your photo is being checked.") != null, 10));
        View ok = banner().findViewById(ResourceIds.firstButton);
        clickWhenEnabled(ok);
        assertTrue(waitFor(() -> !ok.isShown(), 10));
        clickWhenEnabled(control(page, "Hide or show photo"));
        // a hidden photo offers no profile-photo button
        assertTrue(waitFor(() -> me.images.get(1).hidden
                && find(page, v -> "Set or remove profile photo".contentEquals(String.valueOf(v.getContentDescription()))) == null, 10));
        clickWhenEnabled(control(page, "Hide or show photo"));
        assertTrue(waitFor(() -> !me.images.get(1).hidden, 10));
        clickWhenEnabled(control(page, "Set or remove profile photo"));
        assertTrue(waitFor(() -> me.images.get(1).avatar && !me.images.get(0).avatar, 10));

        clickWhenEnabled(thumbnails.getChildAt(0));
        clickWhenEnabled(control(page, "Delete photo"));
        assertTrue(waitFor(() -> "Delete".equals(banner(ResourceIds.secondButton)), 10));
        clickWhenEnabled(banner().findViewById(ResourceIds.secondButton));
        assertTrue(waitFor(() -> me.images.size() == 1 && me.images.get(0).avatar && thumbnails.getChildCount() == 1, 10));
    }

    /** The own profile's slogan (its blank row says so) and profession are chosen on their sheets and saved. */
    @Test
    public void ownSloganAndProfessionAreSaved() throws Exception {
        State.Account me = account("annabel");
        View page = ownProfile(me);
        settle(3);

        // the blank slogan row says what it is for, in words that read on the page
        TextView slogan = page.findViewById(ResourceIds.resIdUpperAd);
        scrollTo(slogan);
        assertEquals("Tap to choose your slogan", String.valueOf(slogan.getHint()));
        assertTrue("the slogan row's hint", readable(slogan));
        slogan.performClick();
        View slogans = sheet();
        // "Use slogan" reads on its fill, also disabled, as it is while the user has no slogan
        assertTrue(readable((TextView) find(slogans, v -> "Use slogan".equals(text(v)))));
        // every slogan is offered, the last one too
        assertNotNull("the last slogan", find(slogans, v -> "New in town".equals(text(v))));
        clickRow(find(slogans, v -> "Up for a coffee?".equals(text(v))));
        assertTrue(waitFor(() -> "Up for a coffee?".equals(me.slogan), 10));

        settle(1);
        // the profession's row names what its value is
        View professionRow = (View) page.findViewById(ResourceIds.resIdUpperPc).getParent();
        scrollTo(page.findViewById(ResourceIds.resIdUpperOc)); // the label, not only the row's edge
        assertTrue(waitFor(() -> seen(professionRow, "Profession") != null, 5));
        assertTrue("the unset profession's label not readable", readable(page.findViewById(ResourceIds.resIdUpperOc)));
        page.findViewById(ResourceIds.resIdUpperPc).performClick();
        View professions = sheet();
        assertTrue(waitFor(() -> find(professions, v -> "Profession".equals(text(v))) != null, 5));
        clickRow(find(professions, v -> "Employed".equals(text(v))));
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(me.properties.get("profession")), 10));
    }

    // ------------------------------------------------------------------ rules

    /**
     * An unlock the server refuses for want of credits (402) says why and asks for the
     * balance again, so the next notice counts with the server's balance: not enough credits,
     * no offer to unlock with credits the user no longer has.
     */
    @Test
    public void unlockRefusedForWantOfCreditsCountsWithTheServersBalance() throws Exception {
        State.Account me = account("annabel");
        State.Account other = account("bruno");
        View list = visitorsWithCreditsSpentElsewhere(me, other, 3);

        card(list, "bruno").performClick();
        assertTrue(waitFor(() -> "Unlock profile".equals(banner(ResourceIds.titleView)), 10));
        clickWhenEnabled(banner().findViewById(ResourceIds.secondButton));
        assertTrue(waitFor(() -> "Not enough credits".equals(banner(ResourceIds.titleView)), 10));
        assertFalse(me.unlocked.contains(other.slug));
        assertTrue(waitFor(() -> "3".equals(text(MainActivity.getInstance().findViewById(R.id.toolbar_hearts_count))), 10));
        clickWhenEnabled(banner().findViewById(ResourceIds.firstButton));
        assertTrue(waitFor(() -> !banner().isShown(), 5));

        card(list, "bruno").performClick();
        assertTrue(waitFor(() -> "Not enough credits".equals(banner(ResourceIds.titleView)), 10));
    }

    /**
     * The own profile's counters, named by the words under them, show with adult content off the
     * server's likes of the user, matches and likes, follow a new like when the profile is shown
     * again, and open the like lists (the profile's click ids are the ids of its views).
     */
    @Test
    public void ownCountersShowTheLikesAndOpenTheLikeLists() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno"), carla = account("carla"), dora = account("dora"), erik = account("erik");
        long now = System.currentTimeMillis();
        bruno.likes.put(me.slug, now);
        erik.likes.put(me.slug, now);
        carla.likes.put(me.slug, now);
        me.likes.put(carla.slug, now);
        me.likes.put(dora.slug, now);
        View first = ownProfile(me);
        scrollTo(first.findViewById(R.id.matches_count_label));
        assertTrue(seen(first, "Who likes me") != null && seen(first, "Matches") != null && seen(first, "My likes") != null);
        assertTrue(waitFor(() -> "3 1 2".equals(counters(first)), 10));

        dora.likes.put(me.slug, now); // dora likes back on her phone
        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        clickWhenEnabled(MainActivity.getInstance().findViewById(R.id.toolbar_nav_icon));
        View page = waitForPage(UserProfileRedesignedFragment.class).getView();
        settle(3);
        scrollTo(page.findViewById(R.id.matches_count_label));
        assertTrue(waitFor(() -> "4 2 2".equals(counters(page)), 10));
        View matches = page.findViewById(ResourceIds.matchesButton);
        clickWhenEnabled(matches);
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage() == com.example.myapp.constants.Identifiers.PageIdentifier.PAGE_MATCHES_LIST, 10));
    }

    /** The own profile's toolbar menu shows "Get credits" in words, which open the buy page. */
    @Test
    public void ownProfileMenuOpensTheBuyPage() throws Exception {
        ownProfile(account("annabel"));
        View[] more = new View[1];
        assertTrue(waitFor(() -> (more[0] = described(MainActivity.getInstance().titleToolbar, "More options")) != null, 10));
        clickWhenEnabled(more[0]);
        View[] word = new View[1];
        assertTrue("Get credits not readable", waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && (word[0] = seen(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Get credits")) != null
                && readable((TextView) word[0]), 10));
        ListView list = (ListView) find(word[0].getRootView(), v -> v instanceof ListView);
        View entry = word[0];
        while (entry.getParent() != list) {
            entry = (View) entry.getParent();
        }
        list.performItemClick(entry, list.getPositionForView(entry), 0);
        waitForPage(CreditsOperationsFragment.class);
    }

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, name.equals("annabel") ? 1 : 0,
                "1990-05-01", "Berlin", "DE");
    }

    private static void visit(State.Account from, State.Account to) {
        to.visitors.put(from.slug, System.currentTimeMillis() - 60_000);
        from.visited.add(to.slug);
    }

    /** Logs in and opens the own profile by the toolbar's button on the main page. */
    private View ownProfile(State.Account me) throws Exception {
        logIn(me.username, PASSWORD);
        MainActivity.getInstance().findViewById(R.id.toolbar_nav_icon).performClick();
        return waitForPage(UserProfileRedesignedFragment.class).getView();
    }

    /** The contacts page of the bottom bar, whose first tab lists the visitors. */
    private static View visitorsList() throws Exception {
        tapTab(MenuIds.menuLowerD);
        return waitForPage(ContactsContainerFragment.class).getView();
    }

    /**
     * The other user visited; the user logs in with 10 credits and the app claims the daily ones,
     * then the server holds the credits left (spent elsewhere: the app still counts its balance of
     * the log-in). Returns the visitors list.
     */
    private View visitorsWithCreditsSpentElsewhere(State.Account me, State.Account other, int left) throws Exception {
        visit(other, me);
        me.credits = 10;
        logIn(me.username, PASSWORD);
        assertTrue(waitFor(() -> me.lastDailyCredit != null, 10));
        me.credits = left;
        return visitorsList();
    }

    /** Logs in and opens another user, who visited and is unlocked, from the visitors list. */
    private Fragment openFromVisitors(State.Account me, State.Account other) throws Exception {
        visit(other, me);
        me.unlocked.add(other.slug);
        logIn(me.username, PASSWORD);
        card(visitorsList(), other.username).performClick();
        Fragment page = waitForPage(UserProfileRedesignedFragment.class);
        assertTrue(waitFor(() -> text(page.getView(), ResourceIds.resIdLowerFd).startsWith(other.username + ", "), 10));
        return page;
    }

    /** The list card that shows the name. */
    private static View card(View list, String name) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(name + "'s card not shown", waitFor(() -> (found[0] = find(list, v -> name.equals(text(v)))) != null, 15));
        View v = found[0];
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The photo of the gallery's tile at the position, scrolled to as the user does. */
    private static View galleryTile(View page, int position) throws InterruptedException {
        RecyclerView gallery = page.findViewById(ResourceIds.resIdLowerFc);
        gallery.scrollToPosition(position);
        assertTrue(waitFor(() -> gallery.findViewHolderForAdapterPosition(position) != null, 5));
        return gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.profile_item_image);
    }

    /** The control on screen whose words (its description) say what it does, once it draws its shape. */
    private static View control(View root, String words) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(words + " not seen", waitFor(() -> (found[0] = described(root, words)) != null && paints(found[0]), 10));
        return found[0];
    }

    /** The bottom sheet in front, once shown. */
    private static View sheet() throws InterruptedException {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5));
        settle(1);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void clickRow(View label) {
        View v = label;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View banner() {
        return MainActivity.getInstance().findViewById(ResourceIds.bannerView);
    }

    /** The words of the banner's view, while shown. */
    private static String banner(int id) {
        View v = banner().findViewById(id);
        return v.isShown() ? text(v) : "";
    }

    /** The next activity the app started for a result with the action (null: any). */
    private static ShadowActivity.IntentForResult startedForResult(ShadowActivity host, String action) {
        ShadowActivity.IntentForResult next;
        while ((next = host.getNextStartedActivityForResult()) != null) {
            if (action == null || action.equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** A finger on the view, drawn after each move as the screen draws it. */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The word the view draws nearest to the point, wherever its canvas is turned. */
    private static String wordDrawnNear(View view, float x, float y) {
        Map<String, float[]> words = new HashMap<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float atX, float atY, Paint paint) {
                float[] at = {atX, atY};
                getMatrix().mapPoints(at);
                words.put(text, at);
                super.drawText(text, atX, atY, paint);
            }
        });
        String nearest = null;
        for (Map.Entry<String, float[]> word : words.entrySet()) {
            if (nearest == null || Math.hypot(word.getValue()[0] - x, word.getValue()[1] - y)
                    < Math.hypot(words.get(nearest)[0] - x, words.get(nearest)[1] - y)) {
                nearest = word.getKey();
            }
        }
        return nearest;
    }

    /** The own profile's counters on screen: who likes me, matches, my likes. */
    private static String counters(View page) {
        String seen = "";
        for (int id : new int[]{ResourceIds.likeMeButton, ResourceIds.matchesButton, ResourceIds.iLikeButton}) {
            seen += (onScreen(page.findViewById(id)) ? text(page, id) : "unseen") + " ";
        }
        return seen.trim();
    }

    private static String text(View page, int id) {
        return page == null ? "" : text(page.findViewById(id));
    }

    private static String text(View v) {
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    /** Lets posted and delayed work of the main looper (fades, delayed posts) run. */
    private static void settle(long seconds) throws InterruptedException {
        pump(() -> false, seconds);
    }

    /** The picture the image view shows on screen, once drawn. */
    private static Bitmap drawn(View view) throws InterruptedException {
        ImageView image = (ImageView) view;
        assertTrue("no picture drawn", waitFor(() -> onScreen(image) && image.getDrawable() instanceof BitmapDrawable, 15));
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** How many pixels of the middle row are a mix of its two ends' colours: a sharp edge has few, a blur many. */
    private static int blended(Bitmap bitmap) {
        int y = bitmap.getHeight() / 2, left = bitmap.getPixel(0, y), right = bitmap.getPixel(bitmap.getWidth() - 1, y), count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            count += near(bitmap.getPixel(x, y), left) || near(bitmap.getPixel(x, y), right) ? 0 : 1;
        }
        return count;
    }

    /** A plain photo in the cache, as a gallery app hands it over. */
    private static Uri imageFile(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        File file = new File(MyApplication.getInstance().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
