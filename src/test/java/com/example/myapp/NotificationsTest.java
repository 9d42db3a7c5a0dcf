package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragment;
import app.userprofile.UserProfileRedesignedFragment;
import backend.State;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.HelpBotMessagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Notifications: push messages come in through the FCM service's own entry as Firebase hands them,
 * become system notifications whose tap opens the app's screen, a new push token is registered on
 * the backend, the marketing worker fetches from the backend, and the in-app banners the data
 * layer and the live events raise appear in the activity.
 */
public class NotificationsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";
    private static final long HOUR = 3600_000L;

    private ActivityController<? extends Activity> main;

    /**
     * The device is online (validated internet, as a phone's). The app runs in its default process,
     * named after its package as on a device, where WorkManager runs the work.
     */
    @Before
    public void online() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        ShadowApplication.setProcessName(app().getPackageName());
        app().getApplicationInfo().processName = app().getPackageName();
    }

    // ------------------------------------------------------------------ jobs

    /** A new FCM token is registered on the backend for the signed-in account. */
    @Test
    public void newPushTokenIsRegistered() throws Exception {
        State.Account me = signIn();
        fcmService().onNewToken("fcm-token-1");
        assertTrue(waitFor(() -> me.deviceTokens.containsKey("fcm-token-1"), 10));
    }

    /**
     * A marketing push while the app is in the background is posted; its tap shows the messages
     * alone (the card of the campaign shown at the log-in, sized to its words, goes).
     */
    @Test
    public void marketingPushBecomesSystemNotificationAndTapOpensMessages() throws Exception {
        backend.state().addMarketingMessage(campaign(6, -HOUR, HOUR, -HOUR));
        signIn();
        View card = MainActivity.getInstance().findViewById(ResourceIds.bottomContainer);
        assertTrue(waitFor(() -> seen(card, "News for you") != null
                && card.getHeight() < MainActivity.getInstance().bottomNavigation.getTop(), 10));
        toBackground();

        fcmService().onMessageReceived(push("marketing_direct_push_test", campaign(7, -HOUR, HOUR, -HOUR).toString()));
        assertTrue(waitFor(() -> posted().size() == 1, 10));
        Notification n = posted().get(0);
        assertEquals("News for you", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        n.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("myapp://open/notification", String.valueOf(tap.getData()));
        main.newIntent(tap).restart().resume();
        View page = waitForPage(HelpBotMessagesFragment.class).getView();
        assertTrue(waitFor(() -> seen(page, "News for you") != null && !onScreen(card), 10));
    }

    /**
     * A campaign starts while the app is in the background (stopped, not closed): a "marketing"
     * push starts the worker, which fetches the campaign from the backend and posts it; its tap
     * shows the campaign on the messages page, with no card of it over the page.
     */
    @Test
    public void marketingWorkerFetchesFromBackendAndPosts() throws Exception {
        signIn();
        waitFor(() -> false, 3); // the start page's delayed splash transition has run
        // the main page's loads have come: requests run one after another, and the messages page's
        // load after the tap would wait behind them (on a busy machine, past the wait below)
        assertTrue("the main page's loads", waitFor(() -> DataService.getInstance().getPendingCount() == 0, 30));
        toBackground();
        backend.state().addMarketingMessage(campaign(0, -HOUR, HOUR, -HOUR));

        fcmService().onMessageReceived(push("marketing", null));
        assertTrue(waitFor(() -> posted().size() == 1, 20));

        posted().get(0).contentIntent.send();
        main.newIntent(shadowOf(app()).getNextStartedActivity()).restart().resume();
        View page = waitForPage(HelpBotMessagesFragment.class).getView();
        assertTrue(waitFor(() -> seen(page, "News for you") != null, 10));
        View card = MainActivity.getInstance().findViewById(ResourceIds.bottomContainer);
        assertFalse("a card of the campaign covers the page", waitFor(() -> onScreen(card), 5));
    }

    /**
     * A banner with actions: the block-or-report choice of a visitor's profile shows its buttons,
     * "Block" blocks the member, and the block is confirmed in the banner.
     */
    @Test
    public void bannerButtonsAreShownAndAnswer() throws Exception {
        State.Account other = backend.state().createAccount("benedikt", "ben@example.org", PASSWORD, 0, "1988-02-01", "Berlin", "DE");
        State.Account me = anna("anna@example.org");
        me.visitors.put(other.slug, System.currentTimeMillis());
        MainFragment home = signIn(me);

        RecyclerView visitors = home.getView().findViewById(R.id.visitors_list);
        assertTrue(waitFor(() -> visitors.getChildCount() > 0, 20));
        scrollTo(visitors.getChildAt(0));
        clickWhenEnabled(visitors.getChildAt(0));
        View profile = waitForPage(UserProfileRedesignedFragment.class).getView();
        // the user asks once the profile is seen
        assertTrue(waitFor(() -> seen(profile, "benedikt, ") != null, 10));
        Menu menu = MainActivity.getInstance().titleToolbar.getMenu();
        assertTrue(waitFor(() -> menu.findItem(ResourceIds.adminZone) != null && menu.findItem(ResourceIds.adminZone).isVisible(), 10));
        assertEquals("Block or report", String.valueOf(menu.findItem(ResourceIds.adminZone).getTitle()));
        menu.performIdentifierAction(ResourceIds.adminZone, 0);

        View banner = MainActivity.getInstance().findViewById(ResourceIds.bannerView);
        assertTrue(waitFor(() -> "Do you want to block or report benedikt?".equals(text(banner, R.id.message_view)), 10));
        String[] words = {"Report", "Block", "Close"};
        int[] buttons = {R.id.first_button, R.id.second_button, R.id.third_button};
        for (int i = 0; i < buttons.length; i++) {
            View button = banner.findViewById(buttons[i]);
            assertTrue(words[i], waitFor(() -> onScreen(button), 5));
            assertEquals(words[i], text(banner, buttons[i]));
        }
        clickWhenEnabled(banner.findViewById(R.id.second_button));
        assertTrue(waitFor(() -> me.blocks.contains(other.slug), 10));
        assertTrue(waitFor(() -> "Blocked".equals(text(banner, R.id.title_view)), 10));
    }

    /** A wrong value in a checked field shows its error under the field, and the page goes on. */
    @Test
    public void wrongValueInCheckedFieldShowsItsError() throws Exception {
        // a member without an e-mail address of their own is asked for one on the main page
        MainFragment home = signIn(anna("annabel@anonymous.example"));
        assertTrue(waitFor(() -> home.getView().findViewById(R.id.registration_email_input).isShown(), 10));

        scrollTo(home.getView().findViewById(R.id.registration_email_input));
        fillIn(home, R.id.registration_email_input, "annabel@");
        View error = MainActivity.getInstance().findViewById(R.id.custom_background);
        assertTrue(waitFor(() -> error.isShown() && "Please check your input.".equals(text(error, R.id.custom_text_view)), 10));
        // it sits with the field, and goes once the value is right
        assertEquals(home.getView().findViewById(R.id.registration_email_layout).getParent(), error.getParent());
        fillIn(home, R.id.registration_email_input, "annabel@example.org");
        assertTrue(waitFor(() -> error.getAlpha() == 0, 10));
    }

    /**
     * A like another member gives reaches the app live (socket) and shows as an in-app banner, seen
     * on screen for its five seconds.
     */
    @Test
    public void liveLikeShowsInAppBanner() throws Exception {
        State.Account other = backend.state().createAccount("ben", "ben@example.org", PASSWORD, 0, "1988-02-01", "Berlin", "DE");
        State.Account me = signIn();
        assertTrue(waitFor(() -> backend.socketConnected(me.slug), 20));

        call(other, "dating_proxy_create_bookmark", "slug", me.slug);
        View screen = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue("the banner is not seen", waitFor(() -> seen(screen, "New like") != null, 15));
        long shown = SystemClock.uptimeMillis();
        assertTrue(waitFor(() -> seen(screen, "New like") == null, 30));
        assertTrue("the banner is seen for " + (SystemClock.uptimeMillis() - shown) + " ms", SystemClock.uptimeMillis() - shown >= 4500);
    }

    // ------------------------------------------------------------------ rules

    /** A campaign that has ended is dropped, and a campaign shown once is not shown again. */
    @Test
    public void endedOrAlreadyShownCampaignIsNotPosted() throws Exception {
        signIn();
        toBackground();

        fcmService().onMessageReceived(push("marketing_direct_push_test", campaign(8, -3 * HOUR, -HOUR, -2 * HOUR).toString()));
        fcmService().onMessageReceived(push("marketing_direct_push_test", campaign(9, -HOUR, HOUR, -HOUR).toString()));
        assertTrue(waitFor(() -> posted().size() == 1, 10));
        fcmService().onMessageReceived(push("marketing_direct_push_test", campaign(9, -HOUR, HOUR, -HOUR).toString()));
        waitFor(() -> false, 2);
        assertEquals(1, posted().size());
    }

    /** Without the notification permission nothing is posted. */
    @Test
    public void noNotificationWithoutPermission() throws Exception {
        signIn();
        shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.pause().stop();

        fcmService().onMessageReceived(push("marketing_direct_push_test", campaign(10, -HOUR, HOUR, -HOUR).toString()));
        waitFor(() -> false, 2);
        assertTrue(posted().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private State.Account anna(String email) {
        return backend.state().createAccount("annabel", email, PASSWORD, 1, "1990-05-01", "Berlin", "DE");
    }

    /** Starts the app and logs in on the log-in page. */
    private State.Account signIn() throws Exception {
        State.Account me = anna("anna@example.org");
        signIn(me);
        return me;
    }

    private MainFragment signIn(State.Account me) throws Exception {
        MainFragment home = logIn(me.username, PASSWORD);
        main = AppHost.controllerOf(MainActivity.getInstance());
        return home;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** The user allowed notifications and left the app (home button). */
    private void toBackground() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.pause().stop();
    }
}
