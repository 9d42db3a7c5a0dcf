package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.contacts.ContactsContainerFragment;
import app.gallery.GalleryAccessAndRequestsContainerFragment;
import app.notifications.NotificationManager2;
import app.report2.ReportUserFragment;
import app.userprofile.UserProfileRedesignedFragment;
import backend.State;
import blockedusers.BlockedUsersListFragment;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.ConversationMessagesCacheWrapper;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import conversations.ChatConversationsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Contact lists, gallery access, blocked users, blocking and reporting: the signed-in user opens
 * each list by the bottom bar, the tabs and the settings page's buttons, acts by the controls on
 * screen and sees the result on screen, against the backend replacement.
 */
public class ContactsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";
    private static final ObjectMapper JSON = new ObjectMapper();

    /** The conversation caches are static: a new process starts without them. */
    @Before
    public void noCachedConversations() {
        new ConversationMessagesCacheWrapper().clear();
    }

    // ------------------------------------------------------------------ jobs

    /** The contacts page's tabs show the visitors, the likes, the likes of me and the matches. */
    @Test
    public void contactsTabsListVisitorsLikesAndMatches() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        State.Account carla = account("carla");
        State.Account dora = account("dora");
        visit(bruno, me, 1000);
        like(me, carla, 2000);
        like(bruno, me, 3000);
        like(dora, me, 4000);
        like(me, dora, 5000);
        signIn(me);

        tapTab(MenuIds.menuLowerD);
        View page = waitForPage(ContactsContainerFragment.class).getView();
        assertTrue(pump(() -> names(page, ResourceIds.visitorsRecyclerView).equals(Set.of("bruno")), 15));

        tapLabel(page, "Likes");
        tapSlidIn(page.findViewById(ResourceIds.likeListButton));
        assertTrue(pump(() -> names(page, ResourceIds.like_list_recycler_view).equals(Set.of("dora", "carla")), 15));
        // the chosen and the other button's words read on their fills
        assertTrue("My likes / Who likes me not readable", readable(page.findViewById(ResourceIds.likeListButton))
                && readable(page.findViewById(ResourceIds.likeMeListButton)));
        tapSlidIn(page.findViewById(ResourceIds.likeMeListButton));
        assertTrue(pump(() -> names(page, ResourceIds.like_me_recycler_view).equals(Set.of("dora", "bruno")), 15));
        tapLabel(page, "Matches");
        assertTrue(pump(() -> names(page, ResourceIds.matchesRecyclerView).equals(Set.of("dora")), 15));
    }

    /**
     * A gallery request shows accept and decline to its receiver in the chat; accepting grants the
     * access, which the access tab of the settings page's gallery requests shows until a tap on
     * the profile takes it back.
     */
    @Test
    public void galleryRequestIsAcceptedInTheChatAndAccessRevoked() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        bruno.credits = 100;
        call(bruno, "dating_proxy_create_gallery_request", "slug", me.slug);
        signIn(me);

        tapTab(MenuIds.menuLowerE);
        RecyclerView chats = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        assertTrue(pump(() -> seen(chats, bruno.username) != null, 15));
        row(chats, bruno.username).performClick();
        RecyclerView messages = waitForPage(ChatviewRedesignedFragment.class).getView().findViewById(ResourceIds.messages_list);
        assertTrue("accept and decline shown", pump(() -> messages.findViewById(ResourceIds.acceptButton) != null
                && messages.findViewById(ResourceIds.acceptButton).isShown() && messages.findViewById(ResourceIds.declineButton).isShown(), 15));
        messages.findViewById(ResourceIds.acceptButton).performClick();
        assertTrue(pump(() -> me.galleryAccess.contains(bruno.slug), 10));
        assertTrue(pump(() -> seen(messages, "You gave bruno access to your gallery") != null, 10));
        assertFalse(me.galleryRequests.contains(bruno.slug));

        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        settingsButton(ResourceIds.galleryRequestsButton);
        View page = waitForPage(GalleryAccessAndRequestsContainerFragment.class).getView();
        tapLabel(page, "Access");
        assertTrue(pump(() -> names(page, ResourceIds.galleryAccessRecyclerViewId).equals(Set.of("bruno")), 15));

        tapLabel(page, "bruno");
        tapNotice(ResourceIds.secondButton, "Revoke access");
        assertTrue(pump(() -> !me.galleryAccess.contains(bruno.slug)
                && names(page, ResourceIds.galleryAccessRecyclerViewId).equals(Set.of("Empty list")), 10));
    }

    /**
     * A gallery request and its answers read right for the side that sees them: the owner
     * is asked to give access and told what they answered, the requester what they asked and what
     * came back; a declined request speaks of no access given.
     */
    @Test
    public void galleryRequestReadsRightForEachSide() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        State.Account carla = account("carla");
        bruno.credits = 100;
        me.credits = 100;
        call(bruno, "dating_proxy_create_gallery_request", "slug", me.slug);
        call(me, "dating_proxy_create_gallery_request", "slug", carla.slug);
        call(carla, "dating_proxy_reject_gallery_request", "slug", me.slug);
        signIn(me);

        tapTab(MenuIds.menuLowerE);
        RecyclerView chats = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        assertTrue(pump(() -> seen(chats, bruno.username) != null && seen(chats, carla.username) != null, 15));
        row(chats, bruno.username).performClick();
        RecyclerView asked = waitForPage(ChatviewRedesignedFragment.class).getView().findViewById(ResourceIds.messages_list);
        assertTrue("the owner is asked", pump(() -> seen(asked, "Do you want to give access?") != null
                && seen(asked, "bruno asks for access to your private gallery") != null, 15));
        assertTrue("Accept and Decline are buttons", pump(() -> readsOnItsFill(asked.findViewById(ResourceIds.acceptButton))
                && readsOnItsFill(asked.findViewById(ResourceIds.declineButton)), 5));
        clickWhenEnabled(asked.findViewById(ResourceIds.declineButton));
        assertTrue("the owner sees the answer", pump(() -> seen(asked, "You declined the gallery request of bruno") != null
                && seen(asked, "bruno asked for access to your gallery") != null, 10));
        assertFalse(me.galleryAccess.contains(bruno.slug));

        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        RecyclerView list = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        assertTrue(pump(() -> seen(list, carla.username) != null, 10));
        row(list, carla.username).performClick();
        RecyclerView sent = waitForPage(ChatviewRedesignedFragment.class).getView().findViewById(ResourceIds.messages_list);
        assertTrue("the requester sees the request and its answer", pump(() -> seen(sent, "You asked carla for gallery access") != null
                && seen(sent, "carla declined your request") != null, 15));
    }

    /** The settings page's blocked users list shows the blocked profile; its card unblocks it. */
    @Test
    public void blockedUserIsListedAndUnblocked() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        me.blocks.add(bruno.slug);
        signIn(me);

        settingsButton(ResourceIds.blockedUsersButton);
        View page = waitForPage(BlockedUsersListFragment.class).getView();
        assertTrue(pump(() -> seen(page, "bruno") != null, 15));

        tapLabel(page, "bruno");
        tapNotice(ResourceIds.secondButton, "Unblock");
        assertTrue(pump(() -> !me.blocks.contains(bruno.slug) && seen(page, "bruno") == null, 10));
    }

    /** A match blocked from the menu of its profile leaves the matches and likes lists. */
    @Test
    public void blockedUserLeavesTheLists() throws Exception {
        State.Account me = account("annabel");
        State.Account dora = account("dora");
        like(dora, me, 1000);
        like(me, dora, 2000);
        signIn(me);

        blockOrReport(dora, ResourceIds.secondButton, "Block");
        assertTrue(pump(() -> me.blocks.contains(dora.slug), 10));
        View page = waitForPage(ContactsContainerFragment.class).getView();
        assertTrue(pump(() -> names(page, ResourceIds.matchesRecyclerView).equals(Set.of("Empty list")), 10));
        tapLabel(page, "Likes");
        tapSlidIn(page.findViewById(ResourceIds.likeListButton));
        assertTrue(pump(() -> names(page, ResourceIds.like_list_recycler_view).equals(Set.of("Empty list")), 10));
    }

    /**
     * The report page, from the profile's menu, sends the reason chosen in its sheet and the
     * message, and thanks the user in a notice; until a reason is chosen its button says so and
     * sends nothing.
     */
    @Test
    public void reportIsSentOnlyWithAReason() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        like(bruno, me, 1000);
        like(me, bruno, 2000);
        signIn(me);

        blockOrReport(bruno, ResourceIds.firstButton, "Report");
        ReportUserFragment report = waitForPage(ReportUserFragment.class);
        View page = report.getView();
        View submit = page.findViewById(ResourceIds.reportUserSubmitButton);

        // no reason chosen yet: the button says so and stays off
        assertTrue(pump(() -> seen(page, "Choose a reason") == submit, 10));
        assertFalse(submit.isEnabled());
        assertTrue("Choose a reason reads on the button", readsOnItsFill((TextView) submit));

        clickWhenEnabled(page.findViewById(ResourceIds.reportUserReasonView));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(pump(() -> seen(sheet, "Fake profile") != null, 5));
        View reason = seen(sheet, "Fake profile");
        while (!reason.hasOnClickListeners()) {
            reason = (View) reason.getParent();
        }
        reason.performClick();
        assertTrue(pump(() -> seen(page, "Fake profile") != null && seen(page, "Send report") == submit, 5));
        assertTrue("Send report reads on the button", readsOnItsFill((TextView) submit));
        fillIn(report, ResourceIds.reportUserMessageInput, "Pictures of someone else");

        clickWhenEnabled(submit);
        View screen = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue("the thanks are seen", pump(() -> seen(screen, "Thank you. We will check your report about bruno.") != null, 10));
        assertTrue(pump(() -> !reports(me.slug).isEmpty(), 10));
        assertEquals(Arrays.asList(bruno.slug, ReportUserReasonIdentifier.REPORT_FAKE.ordinal(), "Pictures of someone else"),
                reports(me.slug).get(0));
    }

    // ------------------------------------------------------------------ rules

    /** Likes of me stay gated until unlocked; tapping one unlocks it for 5 credits. */
    @Test
    public void likeMeEntryIsGatedUntilUnlocked() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        like(bruno, me, 1000);
        me.credits = 12;
        me.autoUnlockImages = true;
        signIn(me);

        View likeMe = contactsTab(1).findViewById(ResourceIds.likeMeListButton);
        // the likes tab's buttons slide in; the user taps once they are seen
        assertTrue(pump(() -> likeMe.getHeight() > 0, 5));
        clickWhenEnabled(likeMe);
        assertTrue(pump(() -> slugs(UserListTypeIdentifier.LIKE_ME).equals(List.of(bruno.slug)), 15));
        assertFalse(DataCachingManager.getInstance().isPageVisibleForSlug(bruno.slug, PageIdentifier.PAGE_LIKE_ME_LIST));

        RecyclerView list = MainActivity.getInstance().findViewById(ResourceIds.like_me_recycler_view);
        // the tap counts once the card shows bruno (the list's update is worked out off the main
        // thread), the balance is known and no other notice (daily credits) is up
        assertTrue(pump(() -> shows(card(list, 1), bruno.username) && DataService.getInstance().getCreditBalance() >= 5
                && !NotificationManager2.getInstance().hasPendingNotifications(), 15));
        card(list, 1).performClick();
        assertTrue(pump(() -> me.unlocked.contains(bruno.slug), 10));
        assertTrue(me.creditLog.stream().anyMatch(e -> e.path("key").asText().equals("unlock_profile") && e.path("amount").asInt() == -5));
        assertTrue(pump(() -> DataCachingManager.getInstance().isPageVisibleForSlug(bruno.slug, PageIdentifier.PAGE_LIKE_ME_LIST), 10));
    }

    /** A reloaded visitors list marks its visitors seen on the server, and the tab's badge goes. */
    @Test
    public void reloadedVisitorsAreMarkedSeen() throws Exception {
        State.Account me = account("annabel");
        State.Account bruno = account("bruno");
        visit(bruno, me, 1000);
        me.newVisitors.add(bruno.slug);
        signIn(me);

        tapTab(MenuIds.menuLowerD);
        ContactsContainerFragment page = waitForPage(ContactsContainerFragment.class);
        assertTrue(pump(() -> slugs(UserListTypeIdentifier.VISITORS).equals(List.of(bruno.slug)), 15));
        TabLayout tabs = page.getView().findViewById(ResourceIds.contactsTabLayout);
        assertTrue(pump(() -> badge(tabs, 0) == 1, 15));

        // pulling the list down reloads it; shown visitors are then marked seen
        pullToRefresh(MainActivity.getInstance().findViewById(ResourceIds.visitorsSwipeRefresh));
        assertTrue(pump(() -> me.newVisitors.isEmpty(), 20));
        assertTrue(pump(() -> badge(tabs, 0) == 0, 15));
    }

    /** The likes list loads 30 profiles a page and the next page when scrolled to its end. */
    @Test
    public void likeListLoadsTheNextPageOnScroll() throws Exception {
        State.Account me = account("annabel");
        for (int i = 0; i < 35; i++) {
            like(me, account("user" + i), i * 1000L);
        }
        signIn(me);

        clickWhenEnabled(contactsTab(1).findViewById(ResourceIds.likeListButton));
        assertTrue(pump(() -> slugs(UserListTypeIdentifier.LIKE).size() == 30, 15));
        RecyclerView list = MainActivity.getInstance().findViewById(ResourceIds.like_list_recycler_view);
        assertTrue(pump(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 30, 10));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(pump(() -> slugs(UserListTypeIdentifier.LIKE).size() == 35, 15));
    }

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, name.equals("annabel") ? 1 : 0,
                "1990-05-01", "Berlin", "DE");
    }

    /** A like (bookmark) as the server records it, agoMillis before now. */
    private static void like(State.Account from, State.Account to, long agoMillis) {
        from.likes.put(to.slug, System.currentTimeMillis() - 100_000 + agoMillis);
        to.newLikers.add(from.slug);
        if (to.likes.containsKey(from.slug)) {
            to.newMatches.add(from.slug);
            from.newMatches.add(to.slug);
        }
    }

    private static void visit(State.Account from, State.Account to, long agoMillis) {
        to.visitors.put(from.slug, System.currentTimeMillis() - 100_000 + agoMillis);
        from.visited.add(to.slug);
    }

    /** Logs in on the log-in page; returns once the home page shows. */
    private void signIn(State.Account account) throws Exception {
        logIn(account.username, PASSWORD);
        pump(() -> false, 1);
    }

    /**
     * Opens the contacts page by the bottom bar and, once the user has looked at it, taps one of its
     * tabs; returns the page's view.
     */
    private static View contactsTab(int tab) throws InterruptedException {
        tapTab(MenuIds.menuLowerD);
        View page = waitForPage(ContactsContainerFragment.class).getView();
        pump(() -> false, 1);
        clickWhenEnabled(((TabLayout) page.findViewById(ResourceIds.contactsTabLayout)).getTabAt(tab).view);
        return page;
    }

    /** Taps what shows the label under root (a tab, a card), once seen. */
    private static void tapLabel(View root, String label) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(label + " not seen", pump(() -> (found[0] = seen(root, label)) != null, 10));
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        clickWhenEnabled(v);
        pump(() -> false, 1);
    }

    /** Taps the notice's button that shows the label. */
    private static void tapNotice(int buttonId, String label) throws InterruptedException {
        TextView button = MainActivity.getInstance().findViewById(ResourceIds.bannerView).findViewById(buttonId);
        assertTrue(label + " not seen", pump(() -> label.contentEquals(button.getText()) && onScreen(button), 10));
        clickWhenEnabled(button);
        pump(() -> false, 1);
    }

    /** Taps one of the likes tab's buttons, which slide in: once it is seen. */
    private static void tapSlidIn(View button) throws InterruptedException {
        assertTrue(pump(() -> button.getHeight() > 0, 5));
        clickWhenEnabled(button);
    }

    /** The names on the cards of a list that are seen ("Empty list" on the card of an empty one). */
    private static Set<String> names(View page, int listId) {
        Set<String> out = new HashSet<>();
        View list = page.findViewById(listId);
        if (list instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
                TextView title = ((RecyclerView) list).getChildAt(i).findViewById(R.id.card_title);
                if (title != null && onScreen(title)) {
                    out.add(String.valueOf(title.getText()));
                }
            }
        }
        return out;
    }

    /**
     * From the main page: the toolbar's left icon opens the own profile, its menu's "Settings" the
     * settings page, whose list is scrolled to the button, which is tapped.
     */
    private static void settingsButton(int id) throws InterruptedException {
        clickWhenEnabled(MainActivity.getInstance().findViewById(R.id.toolbar_nav_icon));
        Menu menu = MainActivity.getInstance().titleToolbar.getMenu();
        assertTrue(pump(() -> menu.findItem(ResourceIds.settings) != null && menu.findItem(ResourceIds.settings).isVisible(), 10));
        menu.performIdentifierAction(ResourceIds.settings, 0);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(pump(() -> (list[0] = MainActivity.getInstance().findViewById(ResourceIds.settingsRecyclerView)) != null
                && list[0].isShown() && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0, 10));
        // the user swipes the list up until the button is seen
        View[] button = new View[1];
        for (int step = 0; step < 15 && !pump(() -> (button[0] = list[0].findViewById(id)) != null && onScreen(button[0]), 1); step++) {
            list[0].scrollBy(0, 100);
        }
        assertTrue("not in the settings list: " + id, button[0] != null && onScreen(button[0]));
        clickWhenEnabled(button[0]);
    }

    /** Opens the match's profile from the contacts page's matches tab, taps its menu's "Block or report", then the notice's button. */
    private static void blockOrReport(State.Account match, int button, String label) throws InterruptedException {
        tapTab(MenuIds.menuLowerD);
        View contacts = waitForPage(ContactsContainerFragment.class).getView();
        tapLabel(contacts, "Matches");
        tapLabel(contacts.findViewById(ResourceIds.matchesRecyclerView), match.username);
        waitForPage(UserProfileRedesignedFragment.class);
        Menu menu = MainActivity.getInstance().titleToolbar.getMenu();
        MenuItem[] item = new MenuItem[1];
        assertTrue(pump(() -> (item[0] = titled(menu, "Block or report")) != null && item[0].isVisible(), 10));
        menu.performIdentifierAction(item[0].getItemId(), 0);
        tapNotice(button, label);
    }

    private static MenuItem titled(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static List<String> slugs(UserListTypeIdentifier type) {
        List<String> out = new ArrayList<>();
        List<?> list = DataCachingManager.getInstance().getProfilesForListType(type);
        if (list != null) {
            for (Object o : list) {
                out.add(((UserProfile) o).getSlug());
            }
        }
        return out;
    }

    /**
     * The user's pull-down on a list: what the gesture ends in, the layout's refresh listener
     * (the spinner's view animation that would call it does not run without drawing).
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The item view at an adapter position of a list, once laid out. */
    private static View card(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Whether a view shows the text in a visible text view of its own or of its children. */
    private static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The number on a tab's badge; 0 while it has none or it is hidden. */
    private static int badge(TabLayout tabs, int tab) {
        BadgeDrawable badge = tabs.getTabAt(tab) == null ? null : tabs.getTabAt(tab).getBadge();
        return badge == null || !badge.isVisible() ? 0 : badge.getNumber();
    }

    /** The button has a fill of its own, and its words stand out from it (contrast 4.5:1 at least). */
    private static boolean readsOnItsFill(TextView button) {
        if (button.getBackground() == null || !onScreen(button)) {
            return false;
        }
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.getBackground().draw(new Canvas(drawn));
        int fill = drawn.getPixel(button.getWidth() / 2, button.getHeight() / 2);
        float lighter = Math.max(Color.luminance(fill), Color.luminance(button.getCurrentTextColor()));
        float darker = Math.min(Color.luminance(fill), Color.luminance(button.getCurrentTextColor()));
        return Color.alpha(fill) == 255 && (lighter + 0.05f) / (darker + 0.05f) >= 4.5f;
    }

    /** The reports the server holds from one profile, as [about, reason, message]. */
    private List<List<Object>> reports(String from) {
        List<List<Object>> out = new ArrayList<>();
        try {
            Field field = State.class.getDeclaredField("reports");
            field.setAccessible(true);
            synchronized (backend.state()) {
                for (Object r : (List<?>) field.get(backend.state())) {
                    if (from.equals(value(r, "from"))) {
                        out.add(Arrays.asList(value(r, "about"), value(r, "reason"), value(r, "message")));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    private static Object value(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
