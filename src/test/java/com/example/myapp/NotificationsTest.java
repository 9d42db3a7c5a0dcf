package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.notification.InternalNotificationManager;
import backend.State;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.constants.Identifiers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Notifications (jobs.md §3 job 32): push messages come in through the FCM service's own entry as
 * Firebase hands them, become system notifications whose tap opens the app's screen, a new push
 * token is registered on the backend, the marketing worker fetches from the backend, and the data
 * layer's in-app banners appear in the activity.
 */
public class NotificationsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";
    private static final long HOUR = 3600_000L;

    private ActivityController<MainActivity> main;

    /** The banner manager keeps the views of the activity it first saw; each test starts without. */
    @Before
    public void forgetBanners() throws Exception {
        Field f = InternalNotificationManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    // ------------------------------------------------------------------ jobs

    /** A new FCM token is registered on the backend for the signed-in account. */
    @Test
    public void newPushTokenIsRegistered() throws Exception {
        State.Account me = signIn();
        fcmService().onNewToken("fcm-token-1");
        assertTrue(waitFor(() -> me.deviceTokens.containsKey("fcm-token-1"), 10));
    }

    /** A marketing push while the app is in the background is posted; its tap opens the messages. */
    @Test
    public void marketingPushBecomesSystemNotificationAndTapOpensMessages() throws Exception {
        signIn();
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
        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage2()
                == Identifiers.PageIdentifier.PAGE_MARKETING_MESSAGES, 10));
    }

    /** A "marketing" push starts the worker, which fetches the campaign from the backend and posts it. */
    @Test
    public void marketingWorkerFetchesFromBackendAndPosts() throws Exception {
        backend.state().addMarketingMessage(campaign(0, -HOUR, HOUR, -HOUR));
        signIn();
        main.pause().stop().destroy();

        fcmService().onMessageReceived(push("marketing", null));
        assertTrue(waitFor(() -> posted().size() == 1, 20));
    }

    /** A banner the data layer raises (the block confirmation) shows in the activity's banner. */
    @Test
    public void dataLayerRaisesInAppBanner() throws Exception {
        State.Account other = backend.state().createAccount("ben", "ben@example.org", PASSWORD, 0, "1988-02-01", "Berlin", "DE");
        signIn();

        DataService.getInstance().blockUser(other.slug);
        View banner = MainActivity.getInstance().findViewById(ResourceIds.bannerView);
        assertTrue(waitFor(() -> InternalNotificationManager.getInstance().isLive(), 10));
        TextView title = banner.findViewById(ResourceIds.titleView);
        assertFalse(title.getText().toString().isEmpty());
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

    /** Starts the app and logs in as the login page does. */
    private State.Account signIn() throws Exception {
        State.Account me = backend.state().createAccount("anna", "anna@example.org", PASSWORD, 1, "1990-05-01", "Berlin", "DE");
        launch();
        assertTrue(waitFor(() -> MainActivity.getInstance() != null
                && DataService.getInstance().submitLogin("username", me.username, PASSWORD, false, false), 20));
        assertTrue(waitFor(() -> DataCachingManager.getInstance().getCurrentUser() != null
                && me.slug.equals(DataCachingManager.getInstance().getCurrentUser().getSlug()), 20));
        waitFor(() -> false, 1);
        main = ActivityController.of(MainActivity.getInstance(), MainActivity.getInstance().getIntent());
        return me;
    }

    /** The user allowed notifications and left the app (home button). */
    private void toBackground() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.pause().stop();
    }

    private static FlirtFcmIdentificationService fcmService() {
        return Robolectric.buildService(FlirtFcmIdentificationService.class).create().get();
    }

    /** A data message as Firebase hands it to the service. */
    private static RemoteMessage push(String type, String response) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("4711@fcm.googleapis.com").addData("type", type);
        if (response != null) {
            b.addData("response", response);
        }
        return b.build();
    }

    /** A campaign whose texts are bundled string keys, with its times relative to now. */
    private static ObjectNode campaign(int id, long fromOffset, long toOffset, long notifyOffset) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        ObjectNode c = new ObjectMapper().createObjectNode();
        if (id > 0) {
            c.put("messageID", id);
        }
        c.put("title", "marketing_title");
        c.put("text", "marketing_default_text");
        c.put("campaign_active_from", f.format(new Date(now + fromOffset)));
        c.put("campaign_active_to", f.format(new Date(now + toOffset)));
        c.put("notification_time", f.format(new Date(now + notifyOffset)));
        return c;
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
