package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.GalleryAccessAndRequestsContainerFragment;
import app.main.MainFragment;
import app.settings.SettingsFragment;
import app.ui.login.WebLoginFragment;
import app.userprofile.UserProfileRedesignedFragment;
import app.util.AppUtils;
import blockedusers.BlockedUsersListFragment;
import backend.State;
import com.apple.appleid.AuthorizePage;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.ChatviewRedesignedFragment;
import com.example.myapp.UserInterface.StartView.InitialAppStartFragment;
import com.example.myapp.constants.Identifiers;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import legal.LegalTabsFragment;
import legal.LegalWebFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings and account: the settings page, reached from the own profile's menu, saves each switch
 * on the backend and reads it back; its fields and buttons change the password and the birth date,
 * start a linked log-in, open the blocked users, the gallery requests, the help chat and the legal
 * pages, log out and delete the account. A profile with an anonymous e-mail address registers a real one on the
 * main page's registration card, and the privacy sheet after the log-in stores the consents. All
 * against the backend replacement.
 */
public class SettingsTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    /**
     * State AppTestBase does not reset yet, as a new process would start without it: DataService's
     * static pending-request list (a request still open when the previous test ended blocks its
     * kind) and the notification, analytics and session singletons.
     */
    @Before
    public void resetProcessState() throws Exception {
        Field pending = DataService.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        synchronized (pending.get(null)) {
            ((Map<?, ?>) pending.get(null)).clear();
        }
        for (String name : new String[]{"app.notifications.NotificationManager2", "app.notification.InternalNotificationManager",
                "com.example.myapp.Analytics.AnalyticsService", "crypto.prefs.SessionManager"}) {
            Class<?> cls = Class.forName(name);
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    // ------------------------------------------------------------------ jobs

    /** The radar, daily-mail and redeem-credits switches are saved and come back from the server. */
    @Test
    public void settingsSwitchesAreSavedAndReadBack() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();

        // each switch shows the value loaded from the server, and a tap stores the other one
        SwitchCompat radar = view(page, ResourceIds.content_settings_switch_my_search_radar);
        boolean radarBefore = me.searchRadar, messageBefore = me.notifyMessage;
        assertTrue(waitFor(() -> radar.isChecked() == radarBefore, 10));
        radar.performClick();
        assertTrue(waitFor(() -> me.searchRadar != radarBefore, 10));
        settle(1000);

        SwitchCompat daily = view(page, ResourceIds.content_settings_switch_email_notifications);
        boolean dailyBefore = me.notifyDaily;
        assertTrue(waitFor(() -> daily.isChecked() == dailyBefore, 10));
        daily.performClick();
        assertTrue(waitFor(() -> me.notifyDaily != dailyBefore, 10));
        settle(1000);

        SwitchCompat redeem = view(page, ResourceIds.content_settings_switch_redeem_credits);
        boolean redeemBefore = me.autoUnlockImages;
        assertTrue(waitFor(() -> redeem.isChecked() == redeemBefore, 10));
        redeem.performClick();
        assertTrue(waitFor(() -> me.autoUnlockImages != redeemBefore, 10));
        // the other values went along unchanged
        assertEquals(18, me.ageFrom);
        assertEquals(99, me.ageTo);
        assertEquals(messageBefore, me.notifyMessage);

        DataService.getInstance().refreshData();
        assertTrue(waitFor(() -> DataService.getInstance().getSettingsResponse().isSearch_radar() != radarBefore
                && DataService.getInstance().getSettingsResponse().redeemCreditsAutomatically() != redeemBefore, 10));
    }

    /** The location switch keeps its state on the device and starts the permission request. */
    @Test
    public void locationSwitchIsKeptAndAsksForPermission() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();

        SwitchCompat location = view(page, ResourceIds.content_settings_switch_location);
        assertFalse(location.isChecked());
        location.performClick();

        assertTrue(SharedPreferencesManager.getInstance().isLocationToggleOn());
        String[] asked = org.robolectric.Shadows.shadowOf(MainActivity.getInstance()).getLastRequestedPermission() == null
                ? null : org.robolectric.Shadows.shadowOf(MainActivity.getInstance()).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked != null && java.util.Arrays.asList(asked).contains(android.Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * A new password typed in the account row is sent once its change is confirmed; an empty or
     * too short one keeps the button off, the short one explained under the password field.
     */
    @Test
    public void passwordIsChanged() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();
        assertFalse(view(page, ResourceIds.content_settings_btn_change).isEnabled());

        fillIn(page, ResourceIds.content_settings_edittext_new_password, "k9x");
        View field = view(page, ResourceIds.content_settings_edittext_new_password);
        Rect fieldOnScreen = new Rect(), errorOnScreen = new Rect();
        // The words slide in under the field: seen once they stand there.
        assertTrue("under the password field", waitFor(() -> {
            View error = seen(page.getView(), "The password needs at least 6 characters.");
            if (error == null) return false;
            field.getGlobalVisibleRect(fieldOnScreen);
            error.getGlobalVisibleRect(errorOnScreen);
            return errorOnScreen.top > fieldOnScreen.centerY() && errorOnScreen.top < fieldOnScreen.bottom + field.getHeight();
        }, 10));
        assertFalse(view(page, ResourceIds.content_settings_btn_change).isEnabled());

        fillIn(page, ResourceIds.content_settings_edittext_new_password, "newSecret99");
        tap(page, ResourceIds.content_settings_btn_change);
        clickAction(StyleResourceIds.acknowledgeAction);
        assertTrue(waitFor(() -> "newSecret99".equals(me.password), 10));
    }

    /** "Privacy policy" and "Terms of use" open the legal pages the start page's links open. */
    @Test
    public void privacyAndTermsOpenTheLegalPages() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);

        tap(openSettings(), ResourceIds.content_settings_btn_privacy_policy);
        assertTrue(waitFor(() -> ("Privacy " + AppUtils.getPrivacyUrl()).equals(legalPageShown()), 10));

        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        tap(settingsPage(), ResourceIds.content_settings_btn_terms_of_use);
        assertTrue(waitFor(() -> ("Terms " + AppUtils.getTermsUrl()).equals(legalPageShown()), 10));
    }

    /**
     * A profile with an anonymous e-mail address gets a real one on the main page's registration
     * card: the address and a new password typed, the card's button tapped; the account takes
     * both, the confirmation mail is sent and the card goes.
     */
    @Test
    public void emailIsRegistered() throws Exception {
        State.Account me = account("annabel");
        me.email = "a1b2c3@anonymous.example";
        MainFragment main = logIn(me.email, PASSWORD);

        scrolledTo(R.id.main_scroll_view, R.id.registration_email_input);
        fillIn(main, R.id.registration_email_input, "anna.new@example.org");
        // the card names its password field
        TextInputLayout password = (TextInputLayout) scrolledTo(R.id.main_scroll_view, R.id.registration_password_layout);
        assertEquals("Password", String.valueOf(password.getHint()));
        fillIn(main, R.id.registration_password_input, "secret456");
        // the card's box and link say what they are for
        assertTrue(seen(scrolledTo(R.id.main_scroll_view, R.id.registration_email_opt_in), "Send me daily e-mails") != null);
        assertTrue(seen(scrolledTo(R.id.main_scroll_view, R.id.registration_prize_draw_link), "Prize draw terms") != null);
        View submit = scrolledTo(R.id.main_scroll_view, R.id.registration_submit_button);
        clickWhenEnabled(submit);
        assertTrue(waitFor(() -> "anna.new@example.org".equals(me.email), 10));
        assertEquals("secret456", me.password);
        assertTrue(backend.state().confirmTokenOf(me) != null);
        assertTrue("the card stays", waitFor(() -> !onScreen(submit), 10));
    }

    /**
     * The Apple button of the linked log-ins, drawn as a button, opens Apple's sign-in page in the
     * login web view, closed by the toolbar's Close; signed in there, the settings page's Apple row
     * says the account is connected and its toolbar names the settings page again.
     */
    @Test
    public void connectButtonStartsItsSignIn() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();

        View connect = view(page, ResourceIds.content_settings_btn_connect_google);
        Bitmap fill = Bitmap.createBitmap(connect.getWidth(), connect.getHeight(), Bitmap.Config.ARGB_8888);
        connect.draw(new Canvas(fill));
        assertEquals("no button drawn beside its words", Color.WHITE, fill.getPixel(connect.getWidth() / 10, connect.getHeight() / 2));
        tap(page, ResourceIds.content_settings_btn_connect_google);
        WebLoginFragment web = waitForPage(WebLoginFragment.class);
        WebView view = web.getView().findViewById(ResourceIds.webLoginWebView);
        assertTrue(waitFor(() -> String.valueOf(org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl())
                .startsWith("https://appleid.apple.com/auth/authorize"), 10));

        View close = MainActivity.getInstance().findViewById(R.id.toolbar_nav_icon);
        assertTrue("Close not seen", waitFor(() -> described(close, "Close") != null && paints(close), 10));
        assertTrue(AuthorizePage.signIn(view, "000456.apple-anna", me.email));
        clickAction("OK");
        View row = view(settingsPage(), ResourceIds.content_settings_row_google);
        scrollTo(row);
        assertTrue(waitFor(() -> shows(row, "Your Apple account is connected.") && onScreen(row), 10));
        assertTrue("the web sign-in's title stays", waitFor(() -> shows(MainActivity.getInstance().titleToolbar, "Settings"), 10));
    }

    /**
     * "Connect with Facebook" on the settings page: Facebook's login screen hands back the user's
     * token, the server stores the link, the splash goes and the Facebook row names the link; an
     * Apple log-in linked earlier is named too, after the fresh log-in.
     */
    @Test
    public void linkedLogInIsNamed() throws Exception {
        State.Account me = account("anna");
        me.logins.put("apple\u0000000456.apple-anna", "apple token of an earlier link");
        backend.state().facebookAppId = "1000000000000001";
        backend.state().facebookClientToken = "client-token-of-the-app";
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();
        assertTrue(waitFor(FacebookSdk::isInitialized, 20));
        tap(page, ResourceIds.content_settings_btn_connect_facebook);
        facebookSignsIn("1000234", "facebook token of anna");
        assertTrue(waitFor(() -> "facebook token of anna".equals(me.logins.get("facebook\u00001000234")), 10));
        assertTrue("the splash stays", waitFor(() -> !NavigationManager.getInstance().isSplashVisible(), 10));

        RecyclerView list = view(page, ResourceIds.settingsRecyclerView);
        View[] row = new View[1];
        assertTrue(waitFor(() -> (row[0] = list.findViewById(ResourceIds.content_settings_row_facebook)) != null, 10));
        scrollTo(row[0]);
        assertTrue(waitFor(() -> shows(row[0], "Your Facebook account is connected.") && onScreen(row[0]), 10));
        View apple = view(page, ResourceIds.content_settings_row_google);
        scrollTo(apple);
        assertTrue(waitFor(() -> shows(apple, "Your Apple account is connected.") && onScreen(apple), 10));
    }

    /**
     * Log out of a profile with an anonymous e-mail address shows the registration card sheet: the
     * form to keep the profile, its button whole, telling a malformed address in words that read on
     * it, above its own Delete profile and Cancel buttons; Delete profile asks to delete the profile.
     */
    @Test
    public void anonymousLogoutOffersTheRegistrationCard() throws Exception {
        State.Account me = account("annabel");
        me.email = "a1b2c3@anonymous.example";
        logIn(me.email, PASSWORD);
        tap(openSettings(), ResourceIds.logoutButton);

        View sheet = dialogShowing("Finish your registration to keep your profile.", 10);
        // the form's own button shows whole as it opens
        View submit = sheet.findViewById(R.id.registration_submit_button);
        Rect shown = new Rect();
        assertTrue(waitFor(() -> submit.getGlobalVisibleRect(shown) && shown.height() == submit.getHeight(), 5));
        // a malformed address is told in words that read on the form's white card
        fillIn(sheet, R.id.registration_email_input, "arvid.s;example.net");
        View[] error = new View[1];
        assertTrue(waitFor(() -> (error[0] = seen(sheet, "Please check your input.")) != null, 10));
        assertTrue("the error words", readable((TextView) error[0]));
        assertTrue("Cancel", readable((TextView) seen(sheet, "Cancel")));
        TextView delete = (TextView) seen(sheet, "Delete profile");
        assertTrue("Delete profile", readable(delete));
        clickWhenEnabled(delete);
        assertTrue(waitFor(() -> shows(MainActivity.getInstance().getWindow().getDecorView(), "Do you really want to delete your profile?"), 10));
    }

    /**
     * The privacy sheet shown after the log-in: its "Accept" sends the consents to the server as the
     * properties chain, and the main page's consent banner, which asked for them, folds away.
     */
    @Test
    public void privacyConsentsAreStoredAsProperties() throws Exception {
        State.Account me = account("anna");
        View banner = logInToPrivacySheet(me.email, PASSWORD).getView().findViewById(ResourceIds.consentBanner);
        assertTrue("no consent banner", banner.getVisibility() == View.VISIBLE);

        clickWhenEnabled(privacySheetButton("Accept"));
        // the chain stores them one after the other
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(me.properties.get("gdpr_marketing_permission"))
                && Integer.valueOf(1).equals(me.properties.get("analytics_ga_analytics_permission")), 10));
        assertTrue("the consent banner stays", waitFor(() -> banner.getVisibility() == View.GONE, 5));
    }

    /**
     * The blocked users and the gallery requests buttons open their lists, with whom they hold; the
     * help button the help chat, the help bot's chat, where a sent line is stored and stays shown.
     */
    @Test
    public void blockedUsersGalleryRequestsAndHelpOpenTheirPages() throws Exception {
        State.Account me = account("anna");
        me.credits = 100;
        me.blocks.add(account("cora").slug);
        me.galleryRequests.add(account("bruno").slug);
        logIn(me.email, PASSWORD);

        tap(openSettings(), ResourceIds.blockedUsersButton);
        View blocked = waitForPage(BlockedUsersListFragment.class).getView();
        assertTrue(waitFor(() -> shows(blocked, "cora"), 10));

        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        tap(settingsPage(), ResourceIds.galleryRequestsButton);
        View requests = waitForPage(GalleryAccessAndRequestsContainerFragment.class).getView();
        assertTrue(waitFor(() -> shows(requests, "bruno"), 10));

        MainActivity.getInstance().getOnBackPressedDispatcher().onBackPressed();
        tap(settingsPage(), ResourceIds.content_settings_btn_lea_help);
        View chat = waitForPage(ChatviewRedesignedFragment.class).getView();
        assertTrue("the help bot's chat is not shown", waitFor(() -> shows(MainActivity.getInstance().titleToolbar, "Help-Bot"), 10));
        assertFalse(shows(MainActivity.getInstance().getWindow().getDecorView(), "Something went wrong."));
        fillIn(chat, ResourceIds.message_input_edittext, "Can I pause my profile?");
        clickWhenEnabled(chat.findViewById(ResourceIds.send_message_btn));
        assertTrue(waitFor(() -> shows(chat, "Can I pause my profile?"), 10));
        waitFor(() -> false, 2);
        assertTrue("the help chat is left", shows(chat, "Can I pause my profile?") && chat.isAttachedToWindow());
        JsonNode stored = call(me, "dating_proxy_get_conversation").path("list").path(0);
        assertEquals("Help-Bot: Can I pause my profile?", stored.path("username").asText() + ": " + stored.path("last_message").path("content").path("text").asText());
    }

    /** Log out deletes the push token on the server and returns to the start page; the account stays. */
    @Test
    public void logoutDeletesThePushTokenAndShowsTheStartPage() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        // the token FCM hands the app (its onNewToken)
        DataService.getInstance().updatePushToken("push-token-1");
        assertTrue(waitFor(() -> me.deviceTokens.containsKey("push-token-1"), 10));

        tap(openSettings(), ResourceIds.logoutButton);
        assertTrue(waitFor(() -> me.deviceTokens.isEmpty(), 10));
        waitForPage(InitialAppStartFragment.class);
        assertTrue(waitFor(AppTestBase::startPageShown, 10));
        assertNull(DataCachingManager.getInstance().getCurrentUser());
        assertFalse(me.deactivated);
    }

    /**
     * Deleting the account with credits and an unread message shows the unread-messages sheet
     * first, with the partner and both buttons whole; its OK asks twice, then deactivates the
     * profile and ends the session.
     */
    @Test
    public void deletingTheAccountDeactivatesTheProfile() throws Exception {
        State.Account me = account("anna");
        me.credits = 100;
        State.Account cora = account("cora");
        cora.credits = 100;
        call(cora, "dating_proxy_send_message", "slug", me.slug, "message", "Still there?");
        logIn(me.email, PASSWORD);

        tap(openSettings(), ResourceIds.deleteProfileButton);
        View sheet = dialogShowing("You have 1 unread messages", 10);
        assertTrue("the partner is not listed", waitFor(() -> seen(sheet, "Still there?") != null, 10));
        for (String button : new String[]{"Open chats", "OK", "Cancel"}) {
            Rect shown = new Rect();
            View view = seen(sheet, button);
            assertTrue(button + " not whole", view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && readable((TextView) view));
        }
        clickWhenEnabled(seen(sheet, "OK"));
        clickAction(StyleResourceIds.proceedAction);
        clickAction(StyleResourceIds.primaryChoiceAction);

        assertTrue(waitFor(() -> me.deactivated, 10));
        assertTrue(waitFor(AppTestBase::startPageShown, 10));
        assertNull(DataCachingManager.getInstance().getCurrentUser());
    }

    // ------------------------------------------------------------------ rules

    /**
     * A birth date picked on the date field's calendar and confirmed on the notice that follows is
     * sent, and the time of the change is kept for the cooldown.
     */
    @Test
    public void birthDateChangeIsSentAndRecorded() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();

        clickWhenEnabled(view(page, ResourceIds.content_settings_edittext_date));
        View[] day = new View[1];
        assertTrue("no calendar", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (day[0] = dayOfMonth(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2")) != null, 10));
        // a tap on a day of the calendar's grid selects it
        AdapterView<?> grid = (AdapterView<?>) day[0].getParent();
        int position = grid.getPositionForView(day[0]);
        grid.performItemClick(day[0], position, grid.getItemIdAtPosition(position));
        clickWhenEnabled(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.confirm_button));
        clickAction("Continue");
        assertTrue(waitFor(() -> "1990-05-02".equals(me.dob), 10));
        assertTrue(waitFor(() -> SharedPreferencesManager.getInstance().getBirthDateChanged() > System.currentTimeMillis() - 60_000, 10));
    }

    /** The birth-date field opens the picker only when the last change is over a week ago. */
    @Test
    public void birthDateFieldIsLockedDuringTheCooldown() throws Exception {
        State.Account me = account("anna");
        logIn(me.email, PASSWORD);
        SettingsFragment page = openSettings();
        View field = view(page, ResourceIds.content_settings_edittext_date);
        long day = 24L * 60 * 60 * 1000;
        // the cooldown is read on the clock synced with the server (app_get_servertime)
        DataService.getInstance().requestServerTime(false, false);
        assertTrue(waitFor(() -> AppConfigService.getInstance().getSyncedTimeMillis(true) > 1_000_000_000_000L, 10));

        birthDateChangedAt(System.currentTimeMillis() - 8 * day);
        field.performClick();
        settle(500);
        Fragment picker = MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag("BirthdayPicker");
        assertTrue(picker instanceof androidx.fragment.app.DialogFragment);
        ((androidx.fragment.app.DialogFragment) picker).dismiss();
        settle(500);

        birthDateChangedAt(System.currentTimeMillis() - 10 * 60 * 1000);
        field.performClick();
        settle(500);
        assertNull(MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag("BirthdayPicker"));
    }

    // ------------------------------------------------------------------ helpers

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, name.equals("anna") ? 1 : 0,
                "1990-05-01", "Berlin", "DE");
    }

    /** The stored time of the last birth-date change, as the profile update stores it. */
    private static void birthDateChangedAt(long time) throws Exception {
        java.lang.reflect.Method set = SharedPreferencesManager.class.getDeclaredMethod("setBirthDateChanged", long.class, boolean.class);
        set.setAccessible(true);
        set.invoke(SharedPreferencesManager.getInstance(), time, false);
    }

    /** The day of the shown month with the number, on the calendar under root. */
    private static View dayOfMonth(View root, String number) {
        View grid = root.findViewById(R.id.month_grid);
        if (grid instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
                View day = ((ViewGroup) grid).getChildAt(i);
                if (day instanceof TextView && number.contentEquals(((TextView) day).getText()) && onScreen(day)) {
                    return day;
                }
            }
        }
        return null;
    }

    /**
     * From the main page as the user goes: the toolbar's left icon opens the own profile, its menu's
     * "settings" the settings page; waits for the page with the settings it loads.
     */
    private SettingsFragment openSettings() throws Exception {
        clickWhenEnabled(MainActivity.getInstance().findViewById(R.id.toolbar_nav_icon));
        waitForPage(UserProfileRedesignedFragment.class);
        Menu menu = MainActivity.getInstance().titleToolbar.getMenu();
        assertTrue("no settings in the profile's menu", waitFor(() -> menu.findItem(ResourceIds.settings) != null
                && menu.findItem(ResourceIds.settings).isVisible(), 10));
        assertEquals("Settings", String.valueOf(menu.findItem(ResourceIds.settings).getTitle()));
        Object loaded = DataService.getInstance().getSettingsResponse();
        menu.performIdentifierAction(ResourceIds.settings, 0);
        SettingsFragment page = settingsPage();
        // the page asks for the settings again as it opens: a tap before they come would be undone
        assertTrue(waitFor(() -> DataService.getInstance().getSettingsResponse() != loaded, 10));
        return page;
    }

    /** The settings page in front, once it shows the settings it loads. */
    private static SettingsFragment settingsPage() throws InterruptedException {
        SettingsFragment[] found = new SettingsFragment[1];
        assertTrue("settings not shown", waitFor(() -> {
            for (Fragment f : MainActivity.getInstance().getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    if (c instanceof SettingsFragment && c.isResumed() && c.getView() != null
                            && c.getView().findViewById(ResourceIds.content_settings_switch_location) != null) {
                        found[0] = (SettingsFragment) c;
                        return true;
                    }
                }
            }
            return false;
        }, 10));
        assertTrue(waitFor(() -> DataService.getInstance().getSettingsResponse() != null, 10));
        settle(500);
        return found[0];
    }

    /** Scrolls the settings list to the row holding the view and taps it. */
    private static void tap(SettingsFragment page, int id) throws InterruptedException {
        RecyclerView list = view(page, ResourceIds.settingsRecyclerView);
        View[] found = new View[1];
        for (int row = 0; found[0] == null && row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            waitFor(() -> (found[0] = list.findViewById(id)) != null, 2);
        }
        assertTrue("not in the settings list: " + id, found[0] != null);
        scrollTo(found[0]);
        clickWhenEnabled(found[0]);
        settle(500);
    }

    /** The legal page in front: its tab's title and the address its page loaded ("" while none). */
    private static String legalPageShown() {
        for (Fragment f : MainActivity.getInstance().getSupportFragmentManager().getFragments()) {
            if (f instanceof LegalTabsFragment && f.getView() != null) {
                TabLayout tabs = f.getView().findViewById(ResourceIds.legalTabLayout);
                for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                    if (tab instanceof LegalWebFragment && tab.isResumed()) {
                        WebView web = tab.getView().findViewById(ResourceIds.legalWebView);
                        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText() + " "
                                + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
                    }
                }
            }
        }
        return "";
    }

    /** A text view under the root shows the text. */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Fragment page, int id) {
        return (T) page.getView().findViewById(id);
    }

    /** Taps the notification action with the given label once the notification holds it. */
    private static void clickAction(int label) throws InterruptedException {
        clickAction(MyApplication.getInstance().getString(label));
    }

    private static void clickAction(String text) throws InterruptedException {
        View[] found = new View[1];
        assertTrue("action " + text + " not shown", waitFor(() -> (found[0] = find(MainActivity.getInstance().getWindow().getDecorView(), text)) != null, 10));
        found[0].performClick();
        settle(500);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void settle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
