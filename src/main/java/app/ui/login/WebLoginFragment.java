/*
 * Screen that runs a login page in a WebView and catches its redirects. The title and login URL
 * come from the arguments; onCreateView finds the views, and onViewCreated configures the WebView,
 * attaches LoginWebViewClient and loads the login URL. The client calls the three handle methods,
 * each of which returns true when it consumes a URL; a consumed redirect passes the token or code
 * on and leaves the screen through NavigationManager.
 */
package app.ui.login;

import app.google.login.AppleLoginManager;
import app.google.login.AuthCodeStore;
import app.notifications.NotificationManager2;
import app.util.Logger;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.constants.Identifiers.NotificationIdentifier;
import com.example.myapp.constants.Identifiers.ParameterKeysIdentifiers;

@SuppressWarnings("unused")
public class WebLoginFragment extends BaseFragment {

    /**
     * Package-private so that LoginWebViewClient can fade it when pages finish.
     */
    ProgressBar progressBar;
    private WebView webView;
    private String title;
    /**
     * LoginWebViewClient reads it for logging, and handleInstagramRedirect reloads it.
     */
    String loginUrl;
    /**
     * Counts Instagram home-page reloads; nothing here resets it, so the limit of two holds for
     * the life of this instance.
     */
    private int redirectCount;

    public WebLoginFragment() {
        markDetachPending();
    }

    @Override
    public void updateToolbar(Menu menu) {
        super.updateToolbar(menu);
        // Skips the title when there is no toolbar.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Uses the same keys as setArguments; a missing key leaves the field null, and a null
            // loginUrl means nothing is loaded.
            title = args.getString(ParameterKeysIdentifiers.param1.name());
            loginUrl = args.getString("url");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentWebLogin, container, false);

        // These lookups must run before onViewCreated and onResume, which use webView without a
        // null check.
        progressBar = v.findViewById(ResourceIds.webLoginProgressBar);

        webView = v.findViewById(ResourceIds.webLoginWebView);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("WebLoginFragment", "onResume. loginUrl: " + loginUrl + " getUrl: " + webView.getUrl());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("WebLoginFragment", "onViewCreated. loginUrl: " + loginUrl);
        MotionLayout motionLayout = MainActivity.getInstance().motionLayout;
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        // Every load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // The client is attached before loadUrl so that the first load and its redirects already
        // pass through it.
        webView.setWebViewClient(new LoginWebViewClient(this));

        // Loads only when a login URL exists and the WebView shows no page yet, so a page that is
        // already there is not restarted.
        if (loginUrl != null && (webView.getUrl() == null || webView.getUrl().isEmpty())) {
            webView.loadUrl(loginUrl);
        }

        webView.setOnKeyListener(
                (v, keyCode, event) -> {
                    // While the session is invalid, every key event is consumed, back included.
                    if (MainActivity.finishIfSessionInvalid()) return true;
                    // Back walks the WebView history first, once per press (on key down). On the
                    // first page the event falls through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                });
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            title = args.getString(ParameterKeysIdentifiers.param1.name());
            loginUrl = args.getString("url");
        }
    }

    /**
     * Handles URLs that start with getAppleRedirectUri(). It passes id_token on, possibly null, and
     * leaves this screen. Returns false for a null URL or a null or empty getAppleRedirectUri().
     */
    final boolean handleIdTokenRedirect(String url) {
        if (url != null
                && AppConfigService.getInstance().getAppleRedirectUri() != null
                && !AppConfigService.getInstance().getAppleRedirectUri().isEmpty()
                && url.startsWith(AppConfigService.getInstance().getAppleRedirectUri())) {
            // Moves the fragment into the query so that getQueryParameter can read it; for
            // example, cb.json#id_token=abc becomes cb.json?id_token=abc and yields abc. Without
            // id_token, the token passed on is null.
            Uri uri = Uri.parse(url.replace(".json#", ".json?"));
            String idToken = uri.getQueryParameter("id_token");
            AppleLoginManager.getInstance().handleIdToken(idToken);
            // Leaves the screen after the token is passed on, whatever its value.
            NavigationManager.getInstance().goBackOnce();
            return true;
        }
        return false;
    }

    final boolean handleInstagramRedirect(String url) {
        // Reload the login URL, at most twice, when the page lands on the Instagram home page.
        if ("https://www.instagram.com/".equals(url)
                || "https://www.instagram.com".equals(url)
                || "https://instagram.com/".equals(url)
                || "https://instagram.com".equals(url)) {
            // The first two matches reload loginUrl; from the third match on it returns false, and
            // the caller leaves the URL to default handling.
            if (webView != null && redirectCount < 2) {
                redirectCount++;
                webView.loadUrl(loginUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles URLs that start with getInstagramRedirectUri(). A non-empty code is stored and the screen
     * closes. With a missing or empty code, noCrash false reports it, shows the default message
     * and closes. noCrash true returns false, so the caller can try other candidates.
     */
    final boolean handleAuthCodeRedirect(String url, boolean noCrash) {
        if (url != null
                && AppConfigService.getInstance().getInstagramRedirectUri() != null
                && !AppConfigService.getInstance().getInstagramRedirectUri().isEmpty()
                && url.startsWith(AppConfigService.getInstance().getInstagramRedirectUri())) {
            // A missing code parameter gives null, which is handled like an empty code below.
            String authCode = Uri.parse(url).getQueryParameter("code");
            // Trim the auth code when it ends with "#_".
            if (authCode != null && !authCode.isEmpty()) {
                // For example, abc#_ becomes abc; a code that is exactly #_ is too short to trim
                // and is stored as it is.
                if (authCode.length() > 2 && authCode.endsWith("#_")) {
                    authCode = authCode.substring(0, authCode.length() - 2);
                    Logger.debug(
                            "WebLoginFragment", "instagramDebug - shouldOverrideUrlLoading() - instagram auth_code contained #_");
                }
                NavigationManager.getInstance().showSplashScreen();
                Logger.debug("WebLoginFragment", "instagramDebug - shouldOverrideUrlLoading() - instagram auth_code received");
                AuthCodeStore.getInstance().setAuthCode(authCode);
                NavigationManager.getInstance().goBackOnce();
                return true;
            }
            // Consumes the URL even though login failed, so the WebView does not load the redirect
            // page.
            if (!noCrash) {
                CrashReporter.logException(
                        new Exception("WebLoginFragment - Instagram Login returned a null or empty auth_code!"),
                        "WebLoginFragment - Instagram Login returned a null or empty auth_code!");
                NotificationManager2.getInstance().showNotification(NotificationIdentifier.Unspecified, NotificationManager2.getInstance().getStore().buildDefaultErrorNotification());
                NavigationManager.getInstance().goBackOnce();
                return true;
            }
        }
        // Reached for null or non-matching URLs, and for an empty code when noCrash is true.
        return false;
    }
}
