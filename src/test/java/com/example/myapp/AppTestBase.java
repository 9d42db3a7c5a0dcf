package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.content.res.ColorStateList;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragment;
import app.ui.login.LoginFragment;
import backend.BackendServer;
import backend.State;
import com.example.myapp.UserInterface.StartView.InitialAppStartFragment;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.constants.Identifiers;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import keystore.AndroidKeyStoreProvider;
import thumbor.ThumborServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test installs the keystore stand-in, starts the backend replacement on a free localhost port
 * and the image server replacement, and writes the backend's address and key into the app's settings
 * store before the app's activity starts, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The app's singletons: each test starts with none, as a new process would. */
    private static final String[] SINGLETONS = {
        "com.example.myapp.DataServices.DataService",
        "com.example.myapp.DataServices.AppConfigService",
        "com.example.myapp.DataServices.DataCachingManager",
        "com.example.myapp.DataServices.SharedPreferencesManager",
        "com.example.myapp.NavigationManager",
        "com.example.myapp.MainActivity",
        "app.notification.InternalNotificationManager",
        "app.notifications.NotificationManager2",
        // keeps the receivers registered by earlier tests' activities
        "androidx.localbroadcastmanager.content.LocalBroadcastManager",
        // holds the api key of the last login, which the socket client would name itself with
        "crypto.prefs.SessionManager",
        // WorkManager, initialised on first use from the app's Configuration.Provider
        "androidx.work.impl.WorkManagerImpl",
    };

    protected BackendServer backend;
    private final ThumborServer imageServer = new ThumborServer();
    /** The display's frame buffer, see drawFrame. */
    private static Bitmap frame;

    @Before
    public void startBackend() throws Exception {
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.out; // -Dlogcat=true prints the app's log
        }
        for (String name : SINGLETONS) {
            clearSingleton(Class.forName(name));
        }
        // the device's keystore, which Robolectric lacks: the app's encrypted stores run on it
        AndroidKeyStoreProvider.install();
        // the device's id, which Android gives every device and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f1c9a8b2d4e6f70");
        // a phone's network has validated internet (the live socket connects only then), which
        // Robolectric's does not
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // Robolectric's network clock reads about 1970, where a phone's gives the time of day: the
        // host reports no network time, as a phone without it does
        ShadowSystemClock.setNetworkTimeAvailable(false);
        // a display's frames come as the clock goes: by default Robolectric runs all the frames an
        // animation posts at once, moving the clock on with them (a 5-second notice is gone unseen)
        ShadowChoreographer.setPaused(true);
        // the clock starts anew with each test, as a new process's does: so does AnimationUtils'
        // animation clock, which never goes back and held the last test's later time (a pager's
        // scroll stood still until the new clock got there)
        Field animationClock = AnimationUtils.class.getDeclaredField("sAnimationState");
        animationClock.setAccessible(true);
        ((ThreadLocal<?>) animationClock.get(null)).remove();
        backend = new BackendServer();
        backend.start();
        // the image server the app names, where the hosts file leads its name; its certificate trusted
        imageServer.start();
        AppHost.trust();
        SharedPreferencesManager.catlopDataPrefs().edit()
                .putString("service_url_android", backend.serviceUrl())
                .putString("service_url", backend.serviceUrl())
                .putString("service_key", backend.publicKeyPem())
                .commit();
    }

    @After
    public void stopBackend() throws ReflectiveOperationException {
        // the test ends as a process does: its activities paused, stopped and destroyed (pages keep
        // static state, such as the start page's transition, until they are paused)
        for (Activity activity : AppHost.started()) {
            AppHost.controllerOf(activity).pause().stop().destroy();
        }
        // the app's socket and its scheduled work would otherwise go on into the next test, as a
        // process that ends takes them with it
        if (MainActivity.getInstance() != null) {
            com.example.myapp.DataServices.DataService.getInstance().disconnectSocket();
        }
        Field scheduler = com.example.myapp.DataServices.DataService.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ((java.util.concurrent.ExecutorService) scheduler.get(com.example.myapp.DataServices.DataService.getInstance())).shutdownNow();
        // the app's shared executors (a payment process's polling, ...) start anew when next used
        app.util.AppUtils.getPrimaryExecutor().shutdownNow();
        app.util.AppUtils.getSecondaryExecutor().shutdownNow();
        backend.stop();
        imageServer.stop();
    }

    /** Starts the app as the launcher does and returns the activity in front. */
    protected Activity launch() throws Exception {
        return AppHost.launch();
    }

    /**
     * The start page is seen: it is the current page and no splash covers it (the splash blocks
     * taps until the start-up auto-login has ended), so a login begins as the user's would.
     */
    protected static boolean startPageShown() {
        return MainActivity.getInstance() != null
                && NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.PAGE_INITIAL_APP_START
                && !NavigationManager.getInstance().isSplashVisible();
    }

    /** The start page's "log in" link, as the user taps it. */
    protected LoginFragment openLoginPage() throws Exception {
        launch();
        InitialAppStartFragment start = waitForPage(InitialAppStartFragment.class);
        clickWhenEnabled(start.getView().findViewById(ResourceIds.initialAppStartTvLogin));
        return waitForPage(LoginFragment.class);
    }

    /**
     * From the launcher, logs in on the log-in page as the user does, and returns once the main
     * page is seen: the splash gone, the bottom bar shown and the privacy sheet that follows a
     * log-in closed by its "Skip".
     */
    protected MainFragment logIn(String username, String password) throws Exception {
        MainFragment main = logInToPrivacySheet(username, password);
        View skip = privacySheetButton("Skip");
        clickWhenEnabled(skip);
        assertTrue("the privacy sheet stays", waitFor(() -> !skip.isShown(), 10));
        return main;
    }

    /** As logIn, but returns with the privacy sheet open over the main page. */
    protected MainFragment logInToPrivacySheet(String username, String password) throws Exception {
        LoginFragment login = openLoginPage();
        fillIn(login, R.id.loginFragmentUsernameEdit, username);
        fillIn(login, R.id.loginFragmentPasswordEdit, password);
        clickWhenEnabled(login.getView().findViewById(R.id.loginFragmentLoginButton));
        MainFragment main = waitForPage(MainFragment.class);
        assertTrue("the splash stays over the main page", waitFor(() -> !NavigationManager.getInstance().isSplashVisible()
                && MainActivity.getInstance().bottomNavigation.isShown(), 20));
        assertTrue("no privacy sheet", waitFor(() -> privacySheetButton("Accept") != null, 10));
        return main;
    }

    /** The window of the dialog or sheet shown last, once it shows the words. */
    protected static View dialogShowing(String words, long seconds) throws InterruptedException {
        assertTrue("no dialog shows \"" + words + "\"", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && seen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words) != null, seconds));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The button of the privacy sheet ("Your privacy") on screen with the label, or null. */
    protected static View privacySheetButton(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (sheet == null || !sheet.isShowing() || seen(sheet.getWindow().getDecorView(), "Your privacy") == null) {
            return null;
        }
        return seen(sheet.getWindow().getDecorView(), label);
    }

    /**
     * Facebook's login screen, which the app has opened, ends as it does when the user has signed
     * in: its activity result carries the login request with the user's access token.
     */
    protected static void facebookSignsIn(String userId, String token) throws InterruptedException {
        ShadowActivity activity = shadowOf(MainActivity.getInstance());
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> (login[0] = activity.getNextStartedActivityForResult()) != null, 10));
        Intent screen = login[0].intent;
        assertEquals("com.facebook.FacebookActivity", screen.getComponent().getClassName());

        LoginClient.Request request = screen.getBundleExtra(com.facebook.login.LoginFragment.REQUEST_KEY).getParcelable(com.facebook.login.LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                new ArrayList<>(), new ArrayList<>(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        activity.receiveResult(screen, Activity.RESULT_OK,
                new Intent().putExtra(com.facebook.login.LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken)));
    }

    /** Types into the page's field as the user does: only a field on screen. */
    protected static void fillIn(Fragment page, int id, String text) throws InterruptedException {
        fillIn(page.getView(), id, text);
    }

    /** Types into the field under root (a sheet's window) as the user does: only a field on screen. */
    protected static void fillIn(View root, int id, String text) throws InterruptedException {
        EditText field = root.findViewById(id);
        assertTrue(field + " not on screen", waitFor(() -> onScreen(field), 10));
        field.requestFocus();
        field.setText(text);
        waitFor(() -> false, 1);
    }

    /** Taps the view as the user does, once it is enabled and on screen. */
    protected static void clickWhenEnabled(View view) throws InterruptedException {
        assertTrue(view + " not enabled on screen", waitFor(() -> view.isEnabled() && onScreen(view), 10));
        view.performClick();
    }

    /**
     * Swipes the page that holds the view, a third of it at a time as the user's finger does, until
     * the view is on screen; for two seconds, again whenever the page jumps back (the main page
     * returns to its top once).
     */
    protected static void scrollTo(View view) throws InterruptedException {
        waitFor(() -> {
            if (!onScreen(view)) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                int direction = at[1] > view.getRootView().getHeight() / 2 ? 1 : -1;
                for (Object page = view.getParent(); page instanceof View; page = ((View) page).getParent()) {
                    if (((View) page).canScrollVertically(direction)) {
                        ((View) page).scrollBy(0, direction * ((View) page).getHeight() / 3);
                        break;
                    }
                }
            }
            return false;
        }, 2);
    }

    /** Waits until a page of the type is in the activity with its view, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T waitForPage(Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
            if (MainActivity.getInstance() == null) {
                return false;
            }
            for (Fragment f : MainActivity.getInstance().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }, 20));
        return (T) found[0];
    }

    /** Taps an item of the bottom bar. */
    protected static void tapTab(int menuId) throws InterruptedException {
        clickWhenEnabled(MainActivity.getInstance().bottomNavigation.findViewById(menuId));
    }

    /** The row of a list that shows the text. */
    protected static View row(RecyclerView list, String text) {
        View view = seen(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The text view under root that shows the text on screen, or null. */
    protected static View seen(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && onScreen(v));
    }

    /** The view under root on screen whose description is the words, or null. */
    protected static View described(View root, String words) {
        return find(root, v -> words.contentEquals(String.valueOf(v.getContentDescription())) && onScreen(v));
    }

    /** The first view under v, v itself included, that matches; views not visible are passed over with all they hold. */
    protected static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view draws anything: some pixel of it is not transparent. */
    protected static boolean paints(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the view's words are drawn on screen and stand out from what lies behind them, as the
     * eye sees them (contrast 4.5:1 at least): the window drawn without the words gives what lies
     * behind them; words the colour of their background draw nothing. An empty view's words are
     * its hint.
     */
    protected static boolean readable(TextView view) {
        View root = view.getRootView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap behind = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        boolean hint = view.getText().length() == 0;
        ColorStateList colours = hint ? view.getHintTextColors() : view.getTextColors();
        int words = hint ? view.getCurrentHintTextColor() : view.getCurrentTextColor();
        draw(root, shown);
        if (hint) view.setHintTextColor(Color.TRANSPARENT); else view.setTextColor(Color.TRANSPARENT);
        draw(root, behind);
        if (hint) view.setHintTextColor(colours); else view.setTextColor(colours);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Layout line = view.getLayout();
        int x = at[0] + view.getTotalPaddingLeft() + (int) line.getLineLeft(0);
        int y = at[1] + view.getTotalPaddingTop() + line.getLineTop(0);
        int width = (int) line.getLineWidth(0), height = line.getLineBottom(0) - line.getLineTop(0);
        if (x < 0 || y < 0 || x + width > root.getWidth() || y + height > root.getHeight()
                || shown.sameAs(behind)) {
            return false;
        }
        int fill = behind.getPixel(x + width / 2, y + height / 2);
        float a = Color.alpha(words) / 255f;
        int drawn = Color.rgb(Math.round(Color.red(words) * a + Color.red(fill) * (1 - a)),
                Math.round(Color.green(words) * a + Color.green(fill) * (1 - a)), Math.round(Color.blue(words) * a + Color.blue(fill) * (1 - a)));
        float lighter = Math.max(Color.luminance(fill), Color.luminance(drawn));
        float darker = Math.min(Color.luminance(fill), Color.luminance(drawn));
        return (lighter + 0.05f) / (darker + 0.05f) >= 4.5f;
    }

    /** Whether the view is on screen: shown, not clipped away and not transparent. */
    protected static boolean onScreen(View view) {
        boolean opaque = true;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            opaque &= ((View) v).getAlpha() > 0;
        }
        Rect visible = new Rect();
        return view != null && view.isShown() && opaque && view.getGlobalVisibleRect(visible) && visible.height() > 1
                && !underDialog(view);
    }

    /**
     * Whether a dialog window shown after the view's own window is open: it lies over the view and
     * takes the taps (a bottom sheet's window fills the screen, dimmed around its card).
     */
    private static boolean underDialog(View view) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        int own = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getWindow() != null && shown.get(i).getWindow().peekDecorView() == view.getRootView()) {
                own = i;
            }
        }
        for (int i = own + 1; i < shown.size(); i++) {
            if (shown.get(i).isShowing() && shown.get(i).getWindow().peekDecorView() != view.getRootView()) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the scrolling view so that the view under it is on screen, as the user's swipe does. */
    protected static View scrolledTo(int scrollId, int id) throws InterruptedException {
        View scroll = MainActivity.getInstance().findViewById(scrollId);
        View target = scroll.findViewById(id);
        int[] at = new int[2];
        int[] top = new int[2];
        target.getLocationOnScreen(at);
        scroll.getLocationOnScreen(top);
        scroll.scrollBy(0, at[1] - top[1]);
        assertTrue(waitFor(() -> onScreen(target), 5));
        return target;
    }

    /** A server function called as the given account's app would (its own api key). */
    protected JsonNode call(State.Account as, String fn, String... params) {
        ObjectMapper json = new ObjectMapper();
        ObjectNode auth = json.createObjectNode();
        auth.put("fn", "dating_proxy_authenticate");
        auth.putObject("param").put("username", as.username).put("password", as.password);
        String apiKey = backend.execute(auth).path("data").path("api_key").asText();
        ObjectNode request = json.createObjectNode();
        request.put("fn", fn);
        ObjectNode param = request.putObject("param");
        param.put("api_key", apiKey);
        for (int i = 0; i + 1 < params.length; i += 2) {
            param.put(params[i], params[i + 1]);
        }
        ObjectNode reply = backend.execute(request);
        assertEquals(fn + ": " + reply, 200, reply.path("status").asInt());
        return reply.path("data");
    }

    /** Runs the main looper and its clock on (pages post delayed work) until the condition holds. */
    protected static boolean pump(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (requests
     * run on background threads and post their results to it); gives up once both real time and
     * the looper's clock have gone the seconds on (a busy machine runs fewer steps a second).
     */
    protected static boolean waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        long clockEnd = SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (System.nanoTime() < end || SystemClock.uptimeMillis() < clockEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawFrame();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Draws the front window, as a device's display does on every frame: Robolectric draws none,
     * and pages that fade in by MotionLayout (the start page's buttons) move only when drawn. As on
     * a device, a frame is drawn only after its layout pass: not while one is pending.
     */
    private static void drawFrame() {
        View root = MainActivity.getInstance() == null ? null : MainActivity.getInstance().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0 && !root.isLayoutRequested()) {
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            draw(root, frame);
        }
    }

    /**
     * Draws the window into the bitmap as a frame at the host clock's time: a device's window takes
     * each frame's time as its drawing time, by which view animations (View.startAnimation) move;
     * Robolectric's stays 0 and holds them at their first frame.
     */
    protected static void draw(View root, Bitmap into) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(new Canvas(into));
    }

    protected static final int RED = 0xFFD03030, BLUE = 0xFF3050D0;

    /** The account's own app uploads a photo, red on the left and blue on the right, as the app's upload does. */
    protected void uploadPhoto(State.Account as, boolean hidden) throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode prepare = json.createObjectNode().put("fn", "dating_prepare_media_upload");
        prepare.putObject("param").put("type", "profile_image")
                .put("api_key", call(as, "dating_proxy_authenticate", "username", as.username, "password", as.password).path("api_key").asText());
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 600, 900);
        canvas.drawColor(RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayNode items = json.createArrayNode();
        items.addObject().put("src", Base64.getEncoder().encodeToString(png.toByteArray())).put("type", "image/png").put("hidden", hidden);
        HttpURLConnection post = (HttpURLConnection) new URL(backend.execute(prepare).path("data").path("url").asText()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(json.writeValueAsBytes(items));
        assertEquals(200, post.getResponseCode());
    }

    /** Whether the colour is the expected one, give or take what scaling and compression change. */
    protected static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 16 && Math.abs(Color.green(colour) - Color.green(expected)) < 16
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 16;
    }

    /** Whether the window shows the photo of uploadPhoto where the view stands: red on its left, blue on its right. */
    protected static boolean showsPhoto(View view) {
        return onScreen(view) && near(shownAt(view, 0.25f), RED) && near(shownAt(view, 0.75f), BLUE);
    }

    /** The colour the window shows on the view's middle line, the part of its width in from its left. */
    protected static int shownAt(View view, float part) {
        View root = view.getRootView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        draw(root, shown);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shown.getPixel(at[0] + (int) (view.getWidth() * part), at[1] + view.getHeight() / 2);
    }

    protected static FlirtFcmIdentificationService fcmService() {
        return Robolectric.buildService(FlirtFcmIdentificationService.class).create().get();
    }

    /** A data message as Firebase hands it to the service; the campaign comes base64-encoded. */
    protected static RemoteMessage push(String type, String response) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("4711@fcm.googleapis.com").addData("type", type);
        if (response != null) {
            b.addData("response", Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)));
        }
        return b.build();
    }

    /** A campaign whose texts are bundled string keys, with its times relative to now. */
    protected static ObjectNode campaign(int id, long fromOffset, long toOffset, long notifyOffset) {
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

    protected static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void clearSingleton(Class<?> cls) throws IllegalAccessException {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            } else if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())
                    && (java.util.Collection.class.isAssignableFrom(field.getType()) || java.util.Map.class.isAssignableFrom(field.getType()))) {
                // the static caches (DataCachingManager's lists) start empty too
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                }
            }
        }
    }
}
