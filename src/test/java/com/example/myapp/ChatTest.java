package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.State;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.ConversationMessagesCacheWrapper;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.HelpBotMessagesFragment;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.MessageViewHolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import conversations.ChatConversationsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;
import org.springframework.http.HttpStatus;

/**
 * Chat, live events, the conversations list and the help-bot inbox: the signed-in user works
 * through the chats tab, the chat page with its sticker and image bars and the help-bot page,
 * against the backend replacement; the other side of a conversation acts through the backend's
 * own functions.
 */
public class ChatTest extends AppTestBase {

    private static final String PASSWORD = "secret123";
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The device is online: its network has validated internet access, as a phone's has; and it
     * knows no network time (the sandbox's would be its own clock's, not the time of day).
     */
    @Before
    public void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        ShadowSystemClock.setNetworkTimeAvailable(false);
        // the conversation caches are static: a new process starts without them
        new ConversationMessagesCacheWrapper().clear();
    }

    // ------------------------------------------------------------------ jobs

    /**
     * The chat page opened from the chats list, whose row shows the partner's photo, shows the
     * photo in its toolbar with the online dot on its corner, the messages, marks them read and
     * sends a typed text.
     */
    @Test
    public void chatShowsMessagesMarksReadAndSendsText() throws Exception {
        State.Account me = account("annabel", 100);
        State.Account bruno = account("bruno", 100);
        uploadPhoto(bruno, false);
        call(bruno, "dating_proxy_send_message", "slug", me.slug, "message", "Hello Anna");
        int balance = signIn(me);

        tapTab(MenuIds.menuLowerE);
        RecyclerView chats = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        assertTrue(pump(() -> seen(chats, "Hello Anna") != null, 15));
        assertTrue("the partner's photo is not shown", pump(() -> showsPhoto(row(chats, "Hello Anna").findViewById(ResourceIds.conversationAvatar)), 10));
        assertTrue("the row's time not readable on its card", pump(() -> readable(row(chats, "Hello Anna").findViewById(ResourceIds.conversationTimestamp)), 5));
        assertTrue("the list's header not readable", pump(() -> readable((TextView) seen(chats, "Your chats")), 5));
        row(chats, "Hello Anna").performClick();
        View page = waitForPage(ChatviewRedesignedFragment.class).getView();
        View avatar = MainActivity.getInstance().findViewById(R.id.toolbar_avatar);
        View dot = MainActivity.getInstance().findViewById(R.id.toolbar_inner_icon);
        assertTrue("the partner's photo is not seen in the toolbar", pump(() -> showsPhoto(avatar) && onScreen(dot) && paints(dot), 10));
        int[] photoAt = new int[2], dotAt = new int[2];
        avatar.getLocationInWindow(photoAt);
        dot.getLocationInWindow(dotAt);
        assertTrue("the online dot lies on the photo's middle", Math.abs(dotAt[0] + dot.getWidth() / 2 - photoAt[0] - avatar.getWidth() / 2) > avatar.getWidth() / 4
                && Math.abs(dotAt[1] + dot.getHeight() / 2 - photoAt[1] - avatar.getHeight() / 2) > avatar.getHeight() / 4);
        RecyclerView messages = page.findViewById(ResourceIds.messages_list);
        assertTrue("the message is seen", pump(() -> seen(messages, "Hello Anna") != null, 15));
        assertTrue(pump(() -> unreadFor(me, bruno) == 0, 10));

        EditText input = page.findViewById(ResourceIds.message_input_edittext);
        input.setText("Hi Bruno");
        clickWhenEnabled(control(page, "Send"));
        assertTrue("the sent message is seen", pump(() -> seen(messages, "Hi Bruno") != null, 15));
        assertEquals(List.of("Hello Anna", "Hi Bruno"), serverTexts(me, bruno));
        assertEquals(balance - 30, me.credits);
    }

    /**
     * With notifications once refused, the first message sent asks again by the privacy sheet: its
     * switch, details and link say what they are; the link's page, with its own switch, saves the
     * choice.
     */
    @Test
    public void firstMessageAfterRefusedNotificationsShowsThePrivacySheet() throws Exception {
        State.Account me = account("annabel", 100);
        State.Account bruno = account("bruno", 100);
        wroteFirst(bruno, me);
        signIn(me);
        View page = openChat(bruno);
        // Android asks an app to explain itself once the user has refused its notifications
        shadowOf(MainActivity.getInstance().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);

        ((EditText) page.findViewById(ResourceIds.message_input_edittext)).setText("Hi Bruno");
        clickWhenEnabled(control(page, "Send"));
        View sheet = dialogShowing("News and offers for you", 15);
        for (String words : List.of("News and offers for you", "What this means", "Choose what you allow")) {
            assertTrue(words, readable((TextView) seen(sheet, words)));
        }
        clickWhenEnabled(seen(sheet, "What this means"));
        assertTrue(pump(() -> seen(sheet, "Usage statistics: we count how the app is used") != null, 5));

        clickWhenEnabled(seen(sheet, "Choose what you allow"));
        assertTrue(pump(() -> seen(sheet, "Usage statistics") != null && seen(sheet, "News and offers for you") == null, 5));
        TextView statistics = (TextView) seen(sheet, "Usage statistics");
        assertTrue(readable(statistics));
        clickWhenEnabled(statistics);
        clickWhenEnabled(seen(sheet, "Save choice"));
        assertTrue(pump(() -> Integer.valueOf(1).equals(me.properties.get("analytics_ga_analytics_permission")), 10));
    }

    /**
     * The chat page's sticker bar draws its groups' and stickers' pictures; a paid sticker group is
     * bought there (its sticker asks for the purchase) and one of its stickers sent; the chat shows it
     * above the input bar.
     */
    @Test
    public void stickerGroupIsBoughtAndStickerSent() throws Exception {
        State.Account me = account("annabel", 100);
        State.Account bruno = account("bruno", 100);
        wroteFirst(bruno, me);
        int balance = signIn(me);
        View page = openChat(bruno);

        tapDrawn(control(page, "Photos and stickers"));
        tapDrawn(control(page, "Stickers"));
        assertTrue("the sticker pictures are drawn", drawn(() -> pictures(page, R.id.sticker_item_icon) && pictures(page, R.id.sticker_image_view), 5));
        // the second group, hearts, costs 20 credits
        tapDrawn(nth(page.findViewById(ResourceIds.sticker_groups_list), R.id.sticker_item_icon, 1));
        tapDrawn(nth(page.findViewById(ResourceIds.stickers_view_pager), R.id.sticker_image_view, 1));
        View banner = MainActivity.getInstance().findViewById(ResourceIds.bannerView);
        assertTrue(pump(() -> seen(banner, "Buy hearts for 20 credits?") != null, 10));
        tapDrawn(banner.findViewById(ResourceIds.secondButton));
        assertTrue(pump(() -> me.stickerGroups.contains("hearts"), 15));
        assertEquals(balance - 20, me.credits);

        tapDrawn(nth(page.findViewById(ResourceIds.sticker_groups_list), R.id.sticker_item_icon, 1));
        tapDrawn(nth(page.findViewById(ResourceIds.stickers_view_pager), R.id.sticker_image_view, 1));
        tapDrawn(page.findViewById(ResourceIds.send_message_btn));
        assertTrue(pump(() -> serverContents(me, bruno, "sticker").equals(List.of("hearts_2")), 15));
        assertEquals(balance - 20 - 30, me.credits);
        assertTrue("the sticker is seen", drawn(() -> sent(page) != null && paints(sent(page)), 10));
        // and, once the page has settled, it is still wholly seen above the input bar
        drawn(() -> false, 3);
        assertTrue("the sticker is above the input bar", whollyAbove(sent(page), page.findViewById(ResourceIds.message_input_background)));
    }

    /** An image picked from the chat page's image bar is uploaded and sent with the text typed for it; the chat shows it. */
    @Test
    public void imageIsUploadedAndSent() throws Exception {
        State.Account me = account("annabel", 100);
        State.Account bruno = account("bruno", 100);
        wroteFirst(bruno, me);
        int balance = signIn(me);
        View page = openChat(bruno);

        tapDrawn(control(page, "Photos and stickers"));
        tapDrawn(control(page, "Choose from gallery"));
        // the host's part: the gallery picker answers with a photo
        ShadowActivity host = shadowOf(MainActivity.getInstance());
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(imageFile()));
        fillIn(page, ResourceIds.message_input_edittext, "Look at this");
        tapDrawn(page.findViewById(ResourceIds.send_message_btn));
        assertTrue(pump(() -> serverContents(me, bruno, "media_url").size() == 1, 20));
        assertTrue(serverContents(me, bruno, "media_url").get(0).startsWith(backend.baseUrl() + "/media/"));
        assertTrue("the typed text is sent with the image", serverTexts(me, bruno).contains("Look at this"));
        assertEquals(balance - 30, me.credits);
        assertTrue("the image is seen", drawn(() -> sent(page) != null, 10));
    }

    /** The socket client names the account; a message, a like and a match reach the app live. */
    @Test
    public void liveEventsReachTheApp() throws Exception {
        State.Account me = account("annabel", 10);
        State.Account bruno = account("bruno", 100);
        signIn(me);
        assertTrue("socket not connected", pump(() -> backend.socketConnected(me.slug), 20));

        List<String> received = receive("NOTIF_SOCKET_CHAT_CONVERSATION_MESSAGE_RECEIVED", "NOTIF_SOCKET_LIKE_ME_RECEIVED",
                "NOTIF_SOCKET_MATCH_RECEIVED");
        synchronized (backend.state()) {
            me.likes.put(bruno.slug, System.currentTimeMillis());
        }
        call(bruno, "dating_proxy_send_message", "slug", me.slug, "message", "Are you there?");
        call(bruno, "dating_proxy_create_bookmark", "slug", me.slug);
        assertTrue(pump(() -> received.containsAll(List.of("NOTIF_SOCKET_CHAT_CONVERSATION_MESSAGE_RECEIVED",
                "NOTIF_SOCKET_LIKE_ME_RECEIVED", "NOTIF_SOCKET_MATCH_RECEIVED")), 15));
        assertTrue(pump(() -> conversation(bruno.slug) != null && conversation(bruno.slug).getUnread() == 1, 15));
    }

    /**
     * The chats list shows the chats with unread counts, a partner without a photo with the default
     * avatar, and the help-bot row with its text; the row opens the help-bot page, whose message's
     * button opens its link.
     */
    @Test
    public void chatsListShowsUnreadCountsAndHelpBotRowOpensItsInbox() throws Exception {
        State.Account me = account("annabel", 10);
        State.Account bruno = account("bruno", 100);
        State.Account carla = account("carla", 100);
        call(bruno, "dating_proxy_send_message", "slug", me.slug, "message", "one");
        call(bruno, "dating_proxy_send_message", "slug", me.slug, "message", "two");
        call(carla, "dating_proxy_send_message", "slug", me.slug, "message", "three");
        backend.state().addMarketingMessage(campaign("coupons_redeem_title", "myapp://open/button"));
        signIn(me);

        tapTab(MenuIds.menuLowerE);
        RecyclerView list = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        assertTrue(pump(() -> seen(list, "two") != null && seen(list, "three") != null, 15));
        assertEquals(2, conversation(bruno.slug).getUnread());
        assertEquals(1, conversation(carla.slug).getUnread());
        int avatar = defaultAvatar(me, bruno);
        assertTrue("the default avatar is not shown", pump(() -> near(shownAt(row(list, "two").findViewById(ResourceIds.conversationAvatar), 0.5f), avatar), 10));
        String title = RuntimeEnvironment.getApplication().getString(R.string.marketing_title);
        String text = RuntimeEnvironment.getApplication().getString(R.string.marketing_default_text);
        assertTrue("the help-bot row is seen", pump(() -> seen(list, title) != null && seen(list, text) != null, 15));

        row(list, title).performClick();
        View page = waitForPage(HelpBotMessagesFragment.class).getView();
        RecyclerView inbox = page.findViewById(ResourceIds.messagesRecyclerView);
        assertTrue(pump(() -> inbox.findViewHolderForAdapterPosition(0) instanceof MessageViewHolder, 15));
        MessageViewHolder message = (MessageViewHolder) inbox.findViewHolderForAdapterPosition(0);
        assertTrue(message.messageText.getText().toString().startsWith(title));
        assertTrue("the message's words or time not readable", pump(() -> readable(message.messageText) && readable(message.timestampText), 5));
        assertEquals(View.VISIBLE, message.actionButton.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coupons_redeem_title), message.actionButton.getText().toString());
        message.actionButton.performClick();
        pump(() -> false, 1);
        Intent opened = shadowOf(MainActivity.getInstance()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("myapp://open/button", String.valueOf(opened.getData()));
    }

    /** A help-bot message sent without a start date is running: its page shows it, its button enabled. */
    @Test
    public void helpBotMessageWithoutStartDateIsShown() throws Exception {
        State.Account me = account("annabel", 10);
        ObjectNode campaign = campaign("coupons_redeem_title", "myapp://open/button");
        campaign.remove("campaign_active_from");
        backend.state().addMarketingMessage(campaign);
        signIn(me);

        tapTab(MenuIds.menuLowerE);
        RecyclerView list = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        String title = RuntimeEnvironment.getApplication().getString(R.string.marketing_title);
        assertTrue("the help-bot row is seen", pump(() -> seen(list, title) != null, 15));
        row(list, title).performClick();
        RecyclerView inbox = waitForPage(HelpBotMessagesFragment.class).getView().findViewById(ResourceIds.messagesRecyclerView);
        assertTrue(pump(() -> inbox.findViewHolderForAdapterPosition(0) instanceof MessageViewHolder, 15));
        assertTrue(((MessageViewHolder) inbox.findViewHolderForAdapterPosition(0)).actionButton.isEnabled());
    }

    // ------------------------------------------------------------------ rules and errors

    /**
     * A text the server refuses for lack of credits (402), while the app still knows the older,
     * higher balance: the chat page gives the input back with the text in it, and shows no sent
     * message.
     */
    @Test
    public void sendWithoutCreditsIsRefusedWith402() throws Exception {
        State.Account me = account("annabel", 100);
        State.Account bruno = account("bruno", 100);
        wroteFirst(bruno, me);
        signIn(me);
        View page = openChat(bruno);
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.CHAT_SEND_TEXT_MESSAGE);
        synchronized (backend.state()) {
            me.credits = 10; // spent elsewhere since the app last read the balance
        }

        EditText input = page.findViewById(ResourceIds.message_input_edittext);
        input.setText("Hello?");
        clickWhenEnabled(page.findViewById(ResourceIds.send_message_btn));
        assertTrue(pump(() -> errors.contains(HttpStatus.PAYMENT_REQUIRED), 15));
        assertTrue("the input is given back", pump(() -> input.isFocusable() && Color.alpha(input.getCurrentTextColor()) == 255, 5));
        assertEquals("Hello?", input.getText().toString());
        assertNull(seen(page.findViewById(ResourceIds.messages_list), "Hello?"));
        assertEquals(List.of("Hello Anna"), serverTexts(me, bruno));
        assertEquals(10, me.credits);
    }

    /** The chat page sends nothing while the known balance is below a message's price. */
    @Test
    public void chatPageKeepsTextWhenBalanceIsShort() throws Exception {
        State.Account me = account("annabel", 10);
        State.Account bruno = account("bruno", 100);
        wroteFirst(bruno, me);
        signIn(me);
        View page = openChat(bruno);

        EditText input = page.findViewById(ResourceIds.message_input_edittext);
        input.setText("Hi Bruno");
        pump(() -> false, 1);
        page.findViewById(ResourceIds.send_message_btn).performClick();
        pump(() -> false, 2);
        assertEquals(List.of("Hello Anna"), serverTexts(me, bruno));
        assertEquals("Hi Bruno", input.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name, int credits) {
        State.Account a = backend.state().createAccount(name, name + "@example.org", PASSWORD, name.equals("annabel") ? 1 : 0,
                "1990-05-01", "Berlin", "DE");
        a.credits = credits;
        return a;
    }

    /**
     * Logs in on the log-in page; returns the balance once the home page shows and the daily
     * login credits are booked.
     */
    private int signIn(State.Account account) throws Exception {
        logIn(account.username, PASSWORD);
        assertTrue(pump(() -> account.lastDailyCredit != null, 20));
        pump(() -> false, 1);
        return account.credits;
    }

    /** The partner writes first, so the chats list holds the chat. */
    private void wroteFirst(State.Account partner, State.Account me) {
        call(partner, "dating_proxy_send_message", "slug", me.slug, "message", "Hello Anna");
    }

    /** Opens the chat with a partner who wrote, by the chats tab and the partner's row; returns once the message is seen. */
    private static View openChat(State.Account partner) throws InterruptedException {
        tapTab(MenuIds.menuLowerE);
        RecyclerView chats = waitForPage(ChatConversationsFragment.class).getView().findViewById(ResourceIds.conversationsRecyclerView);
        assertTrue(pump(() -> seen(chats, partner.username) != null, 15));
        row(chats, partner.username).performClick();
        View page = waitForPage(ChatviewRedesignedFragment.class).getView();
        assertTrue(pump(() -> seen(page.findViewById(ResourceIds.messages_list), "Hello Anna") != null, 15));
        return page;
    }

    /**
     * Runs the main looper until the condition holds, drawing the window at each step as the
     * screen does: the chat page's bars move in by its MotionLayout, which runs on drawing.
     */
    private static boolean drawn(BooleanSupplier condition, long seconds) throws InterruptedException {
        View root = MainActivity.getInstance().getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        return pump(() -> {
            draw(root, frame);
            return condition.getAsBoolean();
        }, seconds);
    }

    /** Taps the view once it is on screen and its bar has settled (the page ignores taps while a bar moves). */
    private static void tapDrawn(View view) throws InterruptedException {
        assertTrue("not on screen: " + view, drawn(() -> onScreen(view) && view.isEnabled(), 10));
        drawn(() -> false, 2);
        view.performClick();
        drawn(() -> false, 1);
    }

    /** The control on screen whose words (its description) say what it does, once it draws its shape. */
    private static View control(View root, String words) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(words + " not seen", drawn(() -> (found[0] = described(root, words)) != null && paints(found[0]), 10));
        return found[0];
    }


    /** The n-th view with the id under root that is on screen, in layout order. */
    private static View nth(View root, int id, int n) throws InterruptedException {
        List<View> found = new ArrayList<>();
        assertTrue(drawn(() -> {
            found.clear();
            collect(root, id, found);
            return found.size() > n;
        }, 10));
        View v = found.get(n);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && onScreen(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Whether the views with the id under root are on screen, each drawing its picture. */
    private static boolean pictures(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return !found.isEmpty() && found.stream().allMatch(AppTestBase::paints);
    }

    /** The picture of the user's own sent sticker or image in the chat, while seen. */
    private static View sent(View page) {
        List<View> pictures = new ArrayList<>();
        collect(page.findViewById(ResourceIds.messages_list), R.id.media_image, pictures);
        return pictures.isEmpty() ? null : pictures.get(0);
    }

    /** Whether the view is wholly seen and ends above the bar (not under it). */
    private static boolean whollyAbove(View view, View bar) {
        Rect seen = new Rect();
        Rect barSeen = new Rect();
        return view != null && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight()
                && bar.getGlobalVisibleRect(barSeen) && seen.bottom <= barSeen.top;
    }

    /** A photo as the gallery picker hands it over. */
    private static Uri imageFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        File file = new File(MyApplication.getInstance().getCacheDir(), "chat_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The conversation row the app holds for a partner, or null. */
    private static ConversationResponse conversation(String slug) {
        ArrayList<?> list = DataCachingManager.getInstance().getConversationResponses();
        if (list != null) {
            synchronized (list) {
                for (Object o : list) {
                    if (o instanceof ConversationResponse && slug.equals(((ConversationResponse) o).getSlug())) {
                        return (ConversationResponse) o;
                    }
                }
            }
        }
        return null;
    }

    /** The colour of the default avatar that the partner's profile gives a viewer, as the server serves it. */
    private int defaultAvatar(State.Account viewer, State.Account partner) throws Exception {
        String url = call(viewer, "dating_proxy_get_profile", "slug", partner.slug).path("avatar").path("url").asText();
        try (InputStream in = new URL(url).openStream()) {
            Bitmap image = BitmapFactory.decodeStream(in);
            return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        }
    }

    /** The texts of a conversation as the server holds them, oldest first. */
    private List<String> serverTexts(State.Account me, State.Account other) {
        return serverContents(me, other, "text");
    }

    /** One part (text, sticker, media_url) of the messages of a conversation as the server holds them, oldest first. */
    private List<String> serverContents(State.Account me, State.Account other, String part) {
        ObjectNode request = JSON.createObjectNode();
        request.put("fn", "dating_proxy_get_conversation_message");
        String apiKey = loginKey(me);
        request.putObject("param").put("api_key", apiKey).put("slug", other.slug).put("limit", 100);
        List<String> out = new ArrayList<>();
        for (JsonNode m : backend.execute(request).path("data").path("messages")) {
            if (m.path("content").has(part)) {
                out.add(m.path("content").path(part).asText());
            }
        }
        return out;
    }

    /** How many of the partner's messages the server holds as unread for me. */
    private int unreadFor(State.Account me, State.Account other) {
        ObjectNode request = JSON.createObjectNode();
        request.put("fn", "dating_proxy_get_conversation_message");
        request.putObject("param").put("api_key", loginKey(me)).put("slug", other.slug).put("limit", 100);
        int unread = 0;
        for (JsonNode m : backend.execute(request).path("data").path("messages")) {
            if (!m.path("master").asBoolean() && !m.path("read").asBoolean()) {
                unread++;
            }
        }
        return unread;
    }

    private String loginKey(State.Account a) {
        ObjectNode auth = JSON.createObjectNode();
        auth.put("fn", "dating_proxy_authenticate");
        auth.putObject("param").put("username", a.username).put("password", PASSWORD);
        return backend.execute(auth).path("data").path("api_key").asText();
    }

    /**
     * A help-bot campaign running from an hour ago to an hour on; its texts are string keys, as the
     * server sends them (the app shows the bundled string of a key).
     */
    private static ObjectNode campaign(String buttonText, String link) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        ObjectNode c = JSON.createObjectNode();
        c.put("title", "marketing_title");
        c.put("text", "marketing_default_text");
        c.put("campaign_active_from", f.format(new Date(now - 3_600_000)));
        c.put("campaign_active_to", f.format(new Date(now + 3_600_000)));
        c.put("notification_time", f.format(new Date(now - 3_600_000)));
        if (buttonText != null) {
            c.put("button_text", buttonText);
            c.put("link", link);
        }
        return c;
    }

    /** Collects the broadcasts of the given actions as they arrive. */
    private static List<String> receive(String... actions) {
        List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, filter);
        return got;
    }

    /** Collects the HTTP status of the failed requests of one kind. */
    private static List<HttpStatus> requestErrors(DataServiceGlobals.RequestIdentifier kind) {
        List<HttpStatus> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object code = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
                Object request = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code");
                if (request == kind && code instanceof HttpStatus) {
                    errors.add((HttpStatus) code);
                }
            }
        }, new IntentFilter(ERROR_ACTION));
        return errors;
    }

    private static final String ERROR_ACTION = "NOTIF_API_REQUEST_ERROR";
}
