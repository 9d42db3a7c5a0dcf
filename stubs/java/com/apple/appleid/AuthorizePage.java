// Stand-in for Apple's sign-in page (https://appleid.apple.com/auth/authorize), which the app opens
// in its login WebView: there the user signs in with an Apple ID, and Apple sends the WebView on to
// the redirect_uri of the request with code and id_token in the fragment (response_mode fragment).
// Here the page is not loaded; the user who signs in is given, and the id_token is an unsigned JWT
// carrying the claims Apple puts in it.
package com.apple.appleid;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public final class AuthorizePage {
    private static final String AUTHORIZE_URL = "https://appleid.apple.com/auth/authorize";

    private AuthorizePage() {
    }

    /**
     * The user signs in on the authorize page the WebView shows: the WebView's client is sent on to
     * the request's redirect_uri with a fresh code and an id_token for the user. Returns false when
     * the WebView shows no authorize request.
     */
    public static boolean signIn(WebView webView, String userId, String email) {
        String url = webView.getUrl();
        WebViewClient client = webView.getWebViewClient();
        if (url == null || !url.startsWith(AUTHORIZE_URL) || client == null) {
            return false;
        }
        Uri request = Uri.parse(url);
        String redirectUri = request.getQueryParameter("redirect_uri");
        String clientId = request.getQueryParameter("client_id");
        if (redirectUri == null || redirectUri.isEmpty() || clientId == null || clientId.isEmpty()) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"https://appleid.apple.com\",\"aud\":\"" + clientId + "\",\"iat\":" + now
                + ",\"exp\":" + (now + 600) + ",\"sub\":\"" + userId + "\",\"nonce\":\""
                + request.getQueryParameter("nonce") + "\",\"email\":\"" + email + "\",\"email_verified\":\"true\"}";
        String idToken = part("{\"alg\":\"none\"}") + "." + part(claims) + ".";
        Uri redirect = Uri.parse(redirectUri + "#code=" + UUID.randomUUID().toString().replace("-", "")
                + "&id_token=" + idToken);
        client.shouldOverrideUrlLoading(webView, new Redirect(redirect));
        return true;
    }

    private static String part(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The navigation of the main frame to the redirect address. */
    private static final class Redirect implements WebResourceRequest {
        private final Uri url;

        Redirect(Uri url) {
            this.url = url;
        }

        @Override
        public Uri getUrl() {
            return url;
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return true;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
