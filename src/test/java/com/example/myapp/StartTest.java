package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;

import agestep.AgeRegistrationFragment;
import app.main.MainFragment;
import app.matchgame.MatchGameFragment;
import app.google.login.AppleLoginManager;
import app.google.login.GoogleLoginManager;
import app.registration.RegistrationLocationFragment;
import app.registration.username.RegistrationUsernameFragment;
import app.registration2.EmailVerificationFragment;
import app.registration3.BasicRegistrationInformation;
import app.ui.login.WebLoginFragment;
import app.ui.login.LoginFragment;
import backend.State;
import facebook.GraphServer;
import com.apple.appleid.AuthorizePage;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.UserInterface.StartView.BasicSetup.Facebook.FacebookRegistrationOverviewFragmentRedesigned;
import com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages.HelpBotMessagesFragment;
import com.example.myapp.UserInterface.StartView.InitialAppStartFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import genderstep.FirstRegistrationStepGenderFragment;
import ui.forgotpassword.ForgotPasswordFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start screen, registration and log-in, sign-in with Apple, Google and Facebook, and the server
 * status and a forced update at start, each through the page or DataService call the app makes,
 * against the backend replacement.
 */
public class StartTest extends AppTestBase {

    private static final String PASSWORD = "secret123";

    /** Facebook's Graph API, for the Facebook tests, and the HTTPS trust it replaced. */
    private final GraphServer graph = new GraphServer();
    private SSLSocketFactory replacedTrust;

    /**
     * A device has an ANDROID_ID (the session and the anonymous identity are derived from it), and
     * a new process has no broadcast receivers of earlier runs.
     */
    @Before
    public void newDevice() throws Exception {
        Settings.Secure.putString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00c0ffee1234");
        dropBroadcastReceivers();
        clearSingletons(BasicRegistrationInformation.class.getName(), AppleLoginManager.class.getName(), GoogleLoginManager.class.getName());
        BasicRegistrationInformation.currentLoginStatus = AppCurrentLoginStatus.App_Unknown_Login_Status;
    }

    // ------------------------------------------------------------------ jobs

    /** A first start without an account ends on the start screen. */
    @Test
    public void firstStartShowsTheStartScreen() throws Exception {
        Activity activity = launch();

        assertEquals(MainActivity.class, activity.getClass());
        waitForPage(InitialAppStartFragment.class);
    }

    /**
     * A wrong password is refused (404: auth does not match): the login page stays and says so.
     * Logging in with username and password then opens the main page, whose live notices show
     * (the refusal's notice, left untapped, holds none back).
     */
    @Test
    public void loginWithUsernameAndPasswordOpensTheMainPage() throws Exception {
        State.Account anna = account("annabel");
        LoginFragment login = openLoginPage();
        List<HttpStatus> errors = requestErrors(DataServiceGlobals.RequestIdentifier.LoginUser);

        fillIn(login, R.id.loginFragmentUsernameEdit, "annabel");
        fillIn(login, R.id.loginFragmentPasswordEdit, "not-the-password");
        clickWhenEnabled(login.getView().findViewById(R.id.loginFragmentLoginButton));

        assertTrue(waitFor(() -> !errors.isEmpty(), 20));
        assertEquals(404, errors.get(0).value());
        assertTrue(DataCachingManager.getInstance().getCurrentUser() == null);
        View refused = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue(waitFor(() -> !NavigationManager.getInstance().isSplashVisible() && login.isVisible()
                && seen(refused, "That did not work") != null, 10));

        logIn("annabel", PASSWORD);

        assertTrue(ownSlugIs(anna.slug));
        // the live connection is up, and a live notice is seen
        assertTrue(waitFor(() -> backend.socketConnected(anna.slug), 20));
        likeShows(anna);
    }

    /** A password that begins and ends with a space is sent as typed: it logs the user in. */
    @Test
    public void passwordWithOuterSpacesLogsIn() throws Exception {
        State.Account carla = backend.state().createAccount("carla", "carla@example.org", " " + PASSWORD + " ", 0, "1990-05-01", "Berlin", "DE");

        logIn("carla", " " + PASSWORD + " ");

        assertTrue(ownSlugIs(carla.slug));
    }

    /** A user who logged in before is logged in again on the next start, own profile loaded. */
    @Test
    public void nextStartLogsInAutomatically() throws Exception {
        State.Account anna = account("annabel");
        logIn("annabel", PASSWORD);

        restartApp();

        assertTrue(waitFor(() -> ownSlugIs(anna.slug), 20));
        mainPageIsSeen();
        // the log-in came back from the app's own encrypted store, on the host's keystore
        assertTrue(SharedPreferencesManager.appSettingsPrefs() instanceof EncryptedSharedPreferences);
        // the reopened app's live notices show
        likeShows(anna);
    }

    /**
     * Sign-up walks gender, age, location and username pages, registers and asks for the
     * e-mail confirmation; the mail's token then confirms the address and logs the user in.
     */
    @Test
    public void registeringWithEmailAndConfirmingIt() throws Exception {
        RegistrationUsernameFragment usernamePage = walkToUsernamePage();
        // the location page's search ends 6 s after "use my location", clearing input messages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // a name the check refuses gets its message under the field, saying what is refused
        fillIn(usernamePage, ResourceIds.resIdUsernameEditText, "ruben!falk");
        assertTrue(waitFor(() -> seen(usernamePage.getView(), "A username may only contain letters, digits, spaces, dots, hyphens and underscores.") != null, 10));
        fillIn(usernamePage, ResourceIds.resIdUsernameEditText, "rubenfalk_");
        assertTrue(waitFor(() -> seen(usernamePage.getView(), "A username must end with a letter or a digit.") != null, 10));
        fillIn(usernamePage, ResourceIds.resIdUsernameEditText, "bernhard");
        // a malformed address gets its message under the field
        fillIn(usernamePage, ResourceIds.resIdEmailEditText, "bernhard@");
        assertTrue(waitFor(() -> seen(usernamePage.getView(), "Please check your input.") != null, 10));
        fillIn(usernamePage, ResourceIds.resIdEmailEditText, "bernhard@example.org");
        fillIn(usernamePage, ResourceIds.resIdPasswordEditText, PASSWORD);
        clickWhenEnabled(usernamePage.getView().findViewById(ResourceIds.resIdNextButton));

        EmailVerificationFragment verification = waitForPage(EmailVerificationFragment.class);
        for (int button : new int[] {ResourceIds.emailVerificationAlreadyVerifiedButton, ResourceIds.emailVerificationSecondaryButton}) {
            TextView shown = verification.getView().findViewById(button);
            assertTrue(waitFor(() -> onScreen(shown) && shown.length() > 0 && readable(shown), 10));
        }
        State.Account bernhard = backend.state().accountByName("bernhard");
        assertEquals("bernhard@example.org", bernhard.email);
        assertEquals("Hamburg", bernhard.city);
        assertTrue(bernhard.emailConfirmedAt == null);

        // the mail's link, tapped: the trampoline forwards it to the running activity
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open/confirm?token="
                + backend.state().confirmTokenOf(bernhard)));
        Robolectric.buildActivity(de.velvetec.flirtwiese.MainActivity.class, link).setup();
        AppHost.controllerOf(MainActivity.getInstance()).newIntent(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
        assertTrue(waitFor(() -> bernhard.emailConfirmedAt != null && ownSlugIs(bernhard.slug), 20));
        mainPageIsSeen();
    }

    /**
     * A username that is taken (409 conflict in the validation) keeps the user on the page, which
     * says so.
     */
    @Test
    public void takenUsernameIsRefused() throws Exception {
        account("bernhard");
        RegistrationUsernameFragment usernamePage = walkToUsernamePage();

        fillIn(usernamePage, ResourceIds.resIdUsernameEditText, "bernhard");
        fillIn(usernamePage, ResourceIds.resIdEmailEditText, "other@example.org");
        fillIn(usernamePage, ResourceIds.resIdPasswordEditText, PASSWORD);
        clickWhenEnabled(usernamePage.getView().findViewById(ResourceIds.resIdNextButton));

        assertTrue(waitFor(() -> "other@example.org".equals(BasicRegistrationInformation.getInstance().getEmailAddress()), 20));
        View screen = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue("the message is not seen", waitFor(() -> seen(screen, "This username is already taken.") != null, 10));
        waitFor(() -> false, 2);
        assertTrue(BasicRegistrationInformation.getInstance().getFullName() == null);
        assertTrue(usernamePage.isVisible());
        assertTrue(backend.state().accountByName("other@example.org") == null);
    }

    /** "Forgot password" on the login page sends the reset mail for the e-mail entered. */
    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        State.Account anna = account("annabel");
        LoginFragment login = openLoginPage();
        clickWhenEnabled(login.getView().findViewById(R.id.loginFragmentForgotPasswordText));
        ForgotPasswordFragment forgot = waitForPage(ForgotPasswordFragment.class);

        fillIn(forgot, ResourceIds.inputEditText, "annabel@example.org");
        clickWhenEnabled(forgot.getView().findViewById(ResourceIds.submitButton));

        assertTrue(waitFor(() -> backend.state().resetTokenOf(anna) != null, 20));
    }

    /** An e-mail without account (404) gets the code's notice and the login page again. */
    @Test
    public void forgotPasswordForAnUnknownMail() throws Exception {
        State.Account anna = account("annabel");
        LoginFragment login = openLoginPage();
        clickWhenEnabled(login.getView().findViewById(R.id.loginFragmentForgotPasswordText));
        ForgotPasswordFragment forgot = waitForPage(ForgotPasswordFragment.class);

        fillIn(forgot, ResourceIds.inputEditText, "nobody@example.org");
        clickWhenEnabled(forgot.getView().findViewById(ResourceIds.submitButton));

        assertTrue(waitFor(() -> NavigationManager.getInstance().getCurrentPage()
                == com.example.myapp.constants.Identifiers.PageIdentifier.PAGE_LOGIN, 20));
        assertTrue(backend.state().resetTokenOf(anna) == null);
    }

    /**
     * A server reported down (status option 2) keeps the blocking splash with its text, and
     * a user with a stored log-in stays out.
     */
    @Test
    public void serverDownKeepsTheBlockingSplash() throws Exception {
        account("annabel");
        logIn("annabel", PASSWORD);
        backend.setServerStatus(2, "Maintenance", "Back at ten");

        restartApp();

        TextView loading = MainActivity.getInstance().findViewById(ResourceIds.splashLoadingText);
        assertTrue(waitFor(() -> NavigationManager.getInstance().isSplashVisible()
                && "Back at ten".contentEquals(loading.getText()), 20));
        assertFalse(waitFor(() -> !NavigationManager.getInstance().isSplashVisible()
                || DataCachingManager.getInstance().getCurrentUser() != null, 10));
    }

    /**
     * A server that forces the update Play offers keeps the splash under "Update needed", whose
     * "Try again" opens Play's update page; backing out of it shows "Try again" again. The device
     * has Play services, and Play's update service is its library's fake, whose page opens through
     * the app's launcher as the library's own does.
     */
    @Test
    public void backingOutOfAForcedUpdateOffersItAgain() throws Exception {
        backend.state().updateForceFrom = 0;
        MyApplication app = MyApplication.getInstance();
        FakeAppUpdateManager play = new FakeAppUpdateManager(app) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateOptions options) {
                launcher.launch(new IntentSenderRequest.Builder(PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build());
                return super.startUpdateFlowForResult(info, launcher, options);
            }
        };
        play.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        ReflectionHelpers.setField(app, "gmsStatus", ConnectionResult.SUCCESS);
        ReflectionHelpers.setField(app, "appUpdateManager", play);
        launch();
        View window = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue(waitFor(() -> seen(window, "Update needed") != null, 20));
        clickWhenEnabled(seen(window, "Try again"));
        assertTrue(waitFor(play::isImmediateFlowVisible, 10));
        waitFor(() -> false, 2);

        // the user backs out of Play's page, which answers the app's launcher with a cancel
        play.userRejectsUpdate();
        ShadowActivity activity = shadowOf(MainActivity.getInstance());
        activity.callOnActivityResult(activity.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);

        assertTrue(waitFor(() -> NavigationManager.getInstance().isSplashVisible() && seen(window, "Update needed") != null
                && seen(window, "Try again") != null, 10));
    }

    /**
     * A push tapped after the activity was closed starts a new one in the same process: it logs in
     * again and shows the page the push asks for (the help-bot messages), alone in the window.
     */
    @Test
    public void pushTappedAfterTheActivityClosedOpensItsPage() throws Exception {
        account("annabel");
        logIn("annabel", PASSWORD);
        AppHost.controllerOf(MainActivity.getInstance()).pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class, new Intent(MyApplication.getInstance(), MainActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("myapp://open/notification"))
                .putExtra("marketing_message_content", (Parcelable) new MarketingMessageContent())).setup();

        View page = waitForPage(HelpBotMessagesFragment.class).getView();
        ViewGroup pages = MainActivity.getInstance().findViewById(ResourceIds.fragmentContainer);
        assertTrue(waitFor(() -> !NavigationManager.getInstance().isSplashVisible() && onScreen(page)
                && pages.getChildCount() == 1, 20));
    }

    /**
     * After a log-in the user's settings are loaded: the match game's age-range sheet shows the
     * user's range, and Save keeps the new one.
     */
    @Test
    public void ageRangeIsSavedAfterLogIn() throws Exception {
        State.Account anna = account("annabel");
        anna.ageFrom = 25;
        anna.ageTo = 40;
        logIn("annabel", PASSWORD);
        MainActivity.getInstance().bottomNavigation.findViewById(MenuIds.menuLowerC).performClick();
        MatchGameFragment game = waitForPage(MatchGameFragment.class);
        clickWhenEnabled(game.getView().findViewById(ResourceIds.matchGameOpenProfileButton));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("25 - 40", ((TextView) sheet.findViewById(ResourceIds.age_range_text)).getText().toString());

        ((RangeSlider) sheet.findViewById(ResourceIds.age_slider)).setValues(30f, 45f);
        clickWhenEnabled(sheet.findViewById(ResourceIds.action_button));

        assertTrue(waitFor(() -> anna.ageFrom == 30 && anna.ageTo == 45, 10));
    }

    /**
     * Apple sign-in of someone without an account: Apple's page hands the app an id token,
     * the server knows no such login (404), the e-mail is free, and the overview form opens with it;
     * completed (username, confirmed birthday, the device's location), it registers the account
     * with its Apple login and the user lands on the main page.
     */
    @Test
    public void appleSignUpRegistersThroughTheOverviewForm() throws Exception {
        signInWithApple("000123.apple-carla", "carla@example.org");
        FacebookRegistrationOverviewFragmentRedesigned overview = waitForPage(FacebookRegistrationOverviewFragmentRedesigned.class);
        EditText email = overview.getView().findViewById(ResourceIds.emailInput);
        assertTrue(waitFor(() -> "carla@example.org".contentEquals(email.getText()), 10));

        // a name too short gets its rule's words
        fillIn(overview, ResourceIds.usernameInput, "car");
        assertTrue(waitFor(() -> seen(overview.getView(), "at least 5 characters") != null, 10));
        fillIn(overview, ResourceIds.usernameInput, "carla_a");
        clickWhenEnabled(overview.getView().findViewById(ResourceIds.dateOfBirthInput));
        DialogFragment picker = waitForDialog("BirthdayPicker");
        clickWhenEnabled(picker.getView().findViewById(R.id.confirm_button));
        deviceIsAt(53.55, 9.99);
        geocoderAnswers("Hamburg", "20095", "DE", "Germany", 53.55, 9.99);
        scrollTo(overview.getView().findViewById(ResourceIds.locationSwitch));
        clickWhenEnabled(overview.getView().findViewById(ResourceIds.locationSwitch));
        scrollTo(overview.getView().findViewById(ResourceIds.continueButton));
        clickWhenEnabled(overview.getView().findViewById(ResourceIds.continueButton));

        assertTrue(waitFor(() -> backend.state().accountByName("carla_a") != null, 20));
        State.Account carla = backend.state().accountByName("carla_a");
        assertEquals("carla@example.org", carla.email);
        assertEquals("Hamburg", carla.city);
        assertTrue(carla.logins.containsKey("apple\u0000000123.apple-carla"));
        assertTrue(waitFor(() -> ownSlugIs(carla.slug), 20));
        mainPageIsSeen();
    }

    /** Apple sign-in of a user registered with Apple (a new id token each time) opens the main page. */
    @Test
    public void appleSignInOfAKnownUserOpensTheMainPage() throws Exception {
        State.Account anna = account("annabel");
        anna.logins.put("apple\u0000000456.apple-anna", "id token of the registration");

        signInWithApple("000456.apple-anna", anna.email);

        assertTrue(waitFor(() -> ownSlugIs(anna.slug), 20));
        mainPageIsSeen();
    }

    /**
     * Google sign-in of a user registered with Google opens the main page. This device has
     * no Play services, so the start page hides its Google button; the button's action runs, and
     * Google's sign-in activity answers it with the signed-in account and a new id token.
     */
    @Test
    public void googleSignInOfAKnownUserOpensTheMainPage() throws Exception {
        State.Account anna = account("annabel");
        anna.logins.put("google\u0000104242", "id token of the registration");
        Activity activity = launch();
        assertTrue(waitFor(AppTestBase::startPageShown, 20));

        GoogleLoginManager.getInstance().startGoogleSignIn();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        String claims = "{\"iss\":\"https://accounts.google.com\",\"sub\":\"104242\",\"email\":\"" + anna.email + "\"}";
        String idToken = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\"}".getBytes())
                + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes()) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("104242", idToken, anna.email, "Anna", "Anna", null, null,
                System.currentTimeMillis() / 1000 + 3600, "104242", new HashSet<>());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        assertTrue(waitFor(() -> ownSlugIs(anna.slug), 20));
        mainPageIsSeen();
    }

    /**
     * Facebook sign-in of a user registered with Facebook: Facebook's login screen hands the
     * SDK the user's token, the app asks the Graph API for the e-mail, signs in with the token, and
     * the main page opens.
     */
    @Test
    public void facebookSignInOfAKnownUserOpensTheMainPage() throws Exception {
        State.Account anna = account("annabel");
        String token = "facebook-token-of-annabel";
        anna.logins.put("facebook\u00001000456", token);
        graph.users("{\"" + token + "\":{\"id\":\"1000456\",\"email\":\"" + anna.email + "\"}}");

        signInWithFacebook("1000456", token);

        assertTrue(waitFor(() -> ownSlugIs(anna.slug), 20));
        waitForPage(MainFragment.class);
    }

    /**
     * Facebook sign-up of someone without an account: the server knows no such login (404),
     * the app asks the Graph API for the user's profile, and the overview form opens with its name,
     * e-mail, birthday and home town; completed with a username, it registers the account with its
     * Facebook login and the user lands on the main page.
     */
    @Test
    public void facebookSignUpRegistersThroughTheOverviewForm() throws Exception {
        graph.users("{\"facebook-token-of-dora\":{\"id\":\"1000789\",\"name\":\"Dora Fink\",\"email\":\"dora@example.org\","
                + "\"birthday\":\"04/12/1992\",\"gender\":\"female\",\"location\":{\"id\":\"110\",\"location\":{"
                + "\"city\":\"Hamburg\",\"zip\":\"20095\",\"country\":\"Germany\",\"country_code\":\"DE\","
                + "\"latitude\":53.55,\"longitude\":9.99}}}}");

        signInWithFacebook("1000789", "facebook-token-of-dora");
        geocoderAnswers("Hamburg", "20095", "DE", "Germany", 53.55, 9.99);
        FacebookRegistrationOverviewFragmentRedesigned overview = waitForPage(FacebookRegistrationOverviewFragmentRedesigned.class);
        View form = overview.getView();
        assertTrue(waitFor(() -> "Dora Fink".contentEquals(((EditText) form.findViewById(ResourceIds.usernameInput)).getText())
                && "dora@example.org".contentEquals(((EditText) form.findViewById(ResourceIds.emailInput)).getText())
                && "Hamburg".contentEquals(((EditText) form.findViewById(ResourceIds.locationInput)).getText()), 20));
        assertTrue(((EditText) form.findViewById(ResourceIds.dateOfBirthInput)).getText().toString().contains("1992"));

        fillIn(overview, ResourceIds.usernameInput, "dora_f");
        scrollTo(form.findViewById(ResourceIds.continueButton));
        clickWhenEnabled(form.findViewById(ResourceIds.continueButton));

        assertTrue(waitFor(() -> backend.state().accountByName("dora_f") != null, 20));
        State.Account dora = backend.state().accountByName("dora_f");
        assertEquals("dora@example.org", dora.email);
        assertEquals("Hamburg", dora.city);
        assertEquals("facebook-token-of-dora", dora.logins.get("facebook\u00001000789"));
        assertTrue(waitFor(() -> ownSlugIs(dora.slug), 20));
        waitForPage(MainFragment.class);
        assertTrue(waitFor(() -> !NavigationManager.getInstance().isSplashVisible()
                && MainActivity.getInstance().bottomNavigation.isShown(), 20));
    }

    // ------------------------------------------------------------------ helpers

    /** The start page's Apple button, then the user signs in on Apple's page in the login web view. */
    private void signInWithApple(String appleUserId, String email) throws Exception {
        launch();
        InitialAppStartFragment start = waitForPage(InitialAppStartFragment.class);
        // the start page may show before the app's configuration (Apple's client id) has arrived
        assertTrue(waitFor(() -> AppConfigService.getInstance().getAppleClientId() != null
                && !AppConfigService.getInstance().getAppleClientId().isEmpty(), 20));
        clickWhenEnabled(start.getView().findViewById(ResourceIds.initialAppStartBtnContinueWithApple));
        WebLoginFragment web = waitForPage(WebLoginFragment.class);
        assertTrue(AuthorizePage.signIn(web.getView().findViewById(ResourceIds.webLoginWebView), appleUserId, email));
    }

    /** The Facebook user signs out and the Graph stand-in stops; the SDK stays started for the later tests. */
    @After
    public void signOutOfFacebook() {
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
        graph.stop();
        if (replacedTrust != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(replacedTrust);
        }
    }

    /**
     * The start page's Facebook button; Facebook's login screen then ends as it does when the user
     * has signed in: its activity result carries the login request with the user's access token.
     */
    private void signInWithFacebook(String userId, String token) throws Exception {
        // the config names a Facebook app; the SDK's Graph requests go to the Graph stand-in on
        // this machine, whose certificate the host trusts
        backend.state().facebookAppId = "1000000000000001";
        backend.state().facebookClientToken = "client-token-of-the-app";
        graph.start();
        replacedTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        AppHost.useFacebookGraph(graph);
        launch();
        InitialAppStartFragment start = waitForPage(InitialAppStartFragment.class);
        // the SDK starts once the app's configuration (its Facebook app) has arrived
        assertTrue(waitFor(FacebookSdk::isInitialized, 20));
        clickWhenEnabled(start.getView().findViewById(ResourceIds.initialAppStartBtnContinueWithFacebook));
        // the login screen opens 7 s after the app's start at the earliest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        facebookSignsIn(userId, token);
    }

    /**
     * A city the server refuses (the geocoder names the place with a blank town) while its
     * country is valid is told as an input error, not as the device being offline.
     */
    @Test
    public void refusedCityIsToldAsAnInputError() throws Exception {
        continueWithDeviceLocation(walkToLocationPage(), " ");

        View screen = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue("the city error is not seen", waitFor(() -> seen(screen, "Please check your input.") != null, 10));
        assertTrue("an offline notice", seen(screen, "You are offline.") == null);
    }

    /** Sign up on the start page, then gender, age and location as the user picks them. */
    private RegistrationUsernameFragment walkToUsernamePage() throws Exception {
        continueWithDeviceLocation(walkToLocationPage(), "Hamburg");
        return waitForPage(RegistrationUsernameFragment.class);
    }

    /**
     * The city comes from the device's location: "use my location" fills in the town the
     * geocoder names there, then the page goes on.
     */
    private static void continueWithDeviceLocation(RegistrationLocationFragment location, String town) throws Exception {
        deviceIsAt(53.55, 9.99);
        geocoderAnswers(town, "20095", "DE", "Germany", 53.55, 9.99);
        clickWhenEnabled(location.getView().findViewById(ResourceIds.locationSwitch));
        clickWhenEnabled(location.getView().findViewById(ResourceIds.nextButton));
    }

    /** Sign up on the start page, then gender and age as the user picks them, to the location page. */
    private RegistrationLocationFragment walkToLocationPage() throws Exception {
        launch();
        InitialAppStartFragment start = waitForPage(InitialAppStartFragment.class);
        clickWhenEnabled(start.getView().findViewById(ResourceIds.initialAppStartBtnSignUp));

        FirstRegistrationStepGenderFragment gender = waitForPage(FirstRegistrationStepGenderFragment.class);
        assertTrue("the rows' captions", waitFor(() -> seen(gender.getView(), "I am") != null && seen(gender.getView(), "Looking for") != null, 10));
        clickWhenEnabled(gender.getView().findViewById(R.id.registration_gender_male));
        clickWhenEnabled(gender.getView().findViewById(R.id.registration_search_gender_female));
        clickWhenEnabled(gender.getView().findViewById(R.id.registration_step_continue));

        AgeRegistrationFragment age = waitForPage(AgeRegistrationFragment.class);
        DatePicker birthDate = age.getView().findViewById(R.id.registration_birth_date);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        birthDate.updateDate(thisYear - 10, 0, 1);
        assertTrue("the picker allows adults only", birthDate.getYear() <= thisYear - 18);
        birthDate.updateDate(1994, 2, 10);
        clickWhenEnabled(age.getView().findViewById(R.id.registration_step_continue));

        RegistrationLocationFragment location = waitForPage(RegistrationLocationFragment.class);
        // its fields say what they hold
        TextInputLayout city = location.getView().findViewById(ResourceIds.cityLayout);
        TextInputLayout country = location.getView().findViewById(ResourceIds.countryLayout);
        assertTrue(waitFor(() -> onScreen(city) && "City".contentEquals(city.getHint()), 10));
        assertTrue(onScreen(country) && "Country (from your city)".contentEquals(country.getHint()));
        return location;
    }

    /** The dialog the page shows under the tag, once its view is there. */
    private static DialogFragment waitForDialog(String tag) throws InterruptedException {
        DialogFragment[] found = new DialogFragment[1];
        assertTrue(tag + " not shown", waitFor(() -> {
            Fragment f = MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(tag);
            found[0] = f instanceof DialogFragment && f.getView() != null ? (DialogFragment) f : null;
            return found[0] != null;
        }, 10));
        return found[0];
    }

    /** What the device's geocoder answers for the coordinates of a place. */
    private static void geocoderAnswers(String city, String zip, String countryCode, String country, double lat, double lng)
            throws Exception {
        Field field = RegistrationFlow.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.GERMANY);
        address.setLocality(city);
        address.setPostalCode(zip);
        address.setCountryCode(countryCode);
        address.setCountryName(country);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, zip + " " + city + ", " + country);
        shadowOf((Geocoder) field.get(MainActivity.getInstance().getLocationManager())).setFromLocation(List.of(address));
    }

    /** The device may be located and knows where it is (the platform location service). */
    private static void deviceIsAt(double lat, double lng) {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The main page is seen: the splash gone and the bottom bar shown. */
    private static void mainPageIsSeen() throws InterruptedException {
        waitForPage(MainFragment.class);
        assertTrue(waitFor(() -> !NavigationManager.getInstance().isSplashVisible()
                && MainActivity.getInstance().bottomNavigation.isShown(), 20));
    }

    private State.Account account(String name) {
        return backend.state().createAccount(name, name + "@example.org", PASSWORD, 0, "1990-05-01", "Berlin", "DE");
    }

    /** Another member likes the account: its live notice shows on the app's screen. */
    private void likeShows(State.Account liked) throws InterruptedException {
        call(account("benedikt"), "dating_proxy_create_bookmark", "slug", liked.slug);
        View screen = MainActivity.getInstance().getWindow().getDecorView();
        assertTrue("the like's banner is not seen", waitFor(() -> seen(screen, "New like") != null, 15));
    }

    private static boolean ownSlugIs(String slug) {
        return DataCachingManager.getInstance().getCurrentUser() != null
                && slug.equals(DataCachingManager.getInstance().getCurrentUser().getSlug());
    }

    /** The app is closed and started again, as a new process would (stored settings stay). */
    private void restartApp() throws Exception {
        waitFor(() -> false, 2);
        MainActivity.getInstance().finish();
        dropBroadcastReceivers();
        clearSingletons("com.example.myapp.DataServices.DataService",
                "com.example.myapp.DataServices.AppConfigService",
                "com.example.myapp.DataServices.DataCachingManager",
                "com.example.myapp.NavigationManager", BasicRegistrationInformation.class.getName(),
                // the stores are opened anew from their files, and no api key is left in memory
                "com.example.myapp.DataServices.SharedPreferencesManager", "crypto.prefs.SessionManager");
        launch();
    }

    private static void clearSingletons(String... names) throws Exception {
        for (String name : names) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** LocalBroadcastManager keeps its receivers in a static instance, which outlives a test. */
    private static void dropBroadcastReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static List<HttpStatus> requestErrors(DataServiceGlobals.RequestIdentifier kind) {
        List<HttpStatus> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object code = intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Error_Code");
                if (code instanceof HttpStatus && kind == intent.getSerializableExtra("FLIRTDS_NOTIF_Param_Data_Request_Code")) {
                    errors.add((HttpStatus) code);
                }
            }
        }, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        return errors;
    }
}
