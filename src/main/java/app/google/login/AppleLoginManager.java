/*
 * Builds a Sign in with Apple authorization request with a fresh random nonce, opens it in the
 * app's web login view, and later checks the returned id_token against that nonce before signing
 * in or linking the account. startAppleLogin must run before handleIdToken. It stores the nonce,
 * and handleIdToken uses it up on first use. A token that arrives with no pending request, or a
 * second token for the same request, is therefore rejected. The user id, email and token from an
 * accepted token stay on the singleton for the getters.
 */
package app.google.login;

import app.util.AppUtils;
import app.util.Logger;

import app.notifications.NotificationManager2;

import app.registration3.BasicRegistrationInformation;

import android.net.Uri;
import android.util.Base64;

import com.auth0.android.jwt.JWT;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.AppCurrentLoginStatus;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.NavigationManager;
import com.example.myapp.MyApplication;
import com.example.myapp.StyleResourceIds;

import java.security.SecureRandom;

public class AppleLoginManager {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static volatile AppleLoginManager instance;
    private String email;
    private String userId;
    private String idToken;
    /**
     * Nonce of the latest authorization request. startAppleLogin sets it and handleIdToken clears
     * it, so it is non-null only while a request is pending.
     */
    private String nonce;

    // Lazy singleton
    public static AppleLoginManager getInstance() {
        if (instance == null) {
            instance = new AppleLoginManager();
        }
        return instance;
    }

    public void startAppleLogin() {

        try {
            boolean considerLoginParamsAreSet;

            // Both the redirect URI and the client id must be non-null and non-empty. If either
            // fails, no request is built and the error path below runs instead.
            if (AppConfigService.getInstance().getAppleRedirectUri() != null && !AppConfigService.getInstance().getAppleRedirectUri().isEmpty() && AppConfigService.getInstance().getAppleClientId() != null && !AppConfigService.getInstance().getAppleClientId().isEmpty()) {
                considerLoginParamsAreSet = true;
            } else {
                considerLoginParamsAreSet = false;
            }


            if (considerLoginParamsAreSet) {
                String webTitle = MyApplication.getInstance().getString(StyleResourceIds.webLoginTitle, MyApplication.getInstance().getString(StyleResourceIds.webLoginTitleArg));

                // Create a cryptographic nonce
                SecureRandom random = new SecureRandom();
                // 20 random bytes Base64-encode to 28 characters: six full 3-byte groups plus 2
                // leftover bytes make seven 4-character groups, the last ending in one '='.
                // NO_WRAP keeps the value on one line so it fits in a query parameter.
                final byte[] bytes = new byte[20];
                random.nextBytes(bytes);
                String nonce = Base64.encodeToString(bytes, android.util.Base64.NO_WRAP); // base64 encoded
                this.nonce = nonce;

                // Asks for both the authorization code and the id_token, returned in the redirect
                // fragment. Apple copies the nonce sent here into the token's "nonce" claim, which
                // handleIdToken compares against the stored value.
                Uri uri = Uri.parse("https://appleid.apple.com/auth/authorize")
                        .buildUpon()
                        .appendQueryParameter("response_mode", "fragment")
                        .appendQueryParameter("response_type", "code id_token")
                        .appendQueryParameter("redirect_uri", AppConfigService.getInstance().getAppleRedirectUri())
                        .appendQueryParameter("client_id", AppConfigService.getInstance().getAppleClientId())
                        .appendQueryParameter("nonce", nonce)
                        .build();

                String loginURL = uri.toString();
                Logger.debug("AppleLoginManager", "loginUrl: " + loginURL);

                AppUtils.showWebLogin(webTitle, loginURL);
                // The login status is set after the web view is requested, while no token has been
                // received yet.
                BasicRegistrationInformation.getInstance().setCurrentLoginStatus(AppCurrentLoginStatus.App_Apple_Login_Empty_Data, "continueWithApple");
                return;
            }

            // Reached only when configuration is missing. The message embeds both values as they
            // are, so a null shows up as the text "null".
            String errMsg = "Apple Login failed for ClientID " + AppConfigService.getInstance().getAppleClientId() + " with RedirectUri " + AppConfigService.getInstance().getAppleRedirectUri();
            CrashReporter.logException(new Throwable(errMsg), errMsg);
            NotificationManager2.getInstance().showDefaultError();
        } catch (Throwable exc) {
            // Any exception, including one from the resource lookups or the web view, is reported
            // here and not thrown to the caller.
            CrashReporter.report(exc);
        }
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * A null or empty token, or one whose "nonce" claim does not match the last login request,
     * reports an error and shows the default notification without changing the stored fields.
     * Otherwise the token's "sub" and "email" claims become userId and email.
     */
    public void handleIdToken(String idToken) {
        if (idToken != null && !idToken.isEmpty()) {
            JWT jwt = new JWT(idToken);
            // Reading the nonce and clearing it before comparing makes each nonce good for one
            // token only. A replayed or late token then meets a null nonce and takes the error
            // path, as does a token received when no login was started.
            String expectedNonce = nonce;
            nonce = null;
            if (expectedNonce == null || !expectedNonce.equals(jwt.getClaim("nonce").asString())) {
                CrashReporter.logException(new Throwable("Apple id_token nonce does not match"), "Apple id_token nonce does not match");
                NotificationManager2.getInstance().showDefaultError();
                return;
            }
            this.idToken = idToken;

            userId = jwt.getClaim("sub").asString();
            email = jwt.getClaim("email").asString();

            // The same four values are staged on NavigationManager before either server call below
            // starts.
            NavigationManager.pendingArgsD = "apple";
            NavigationManager.pendingArgsB = userId;
            NavigationManager.pendingArgsC = idToken;
            NavigationManager.pendingArgsA = email;
            BasicRegistrationInformation.getInstance().setLegalsConsented(true);
            // With no cached current user, this is a fresh sign-in with the provider. With a user
            // already signed in, the Apple identity is instead added as an extra authentication to
            // that account.
            if (DataCachingManager.getInstance().getCurrentUser() == null) {
                DataService.getInstance().loginWithProvider("apple", userId, idToken, false, true, email);
            } else {
                UserAuthenticationDto authenticationDto = new UserAuthenticationDto("apple");
                authenticationDto.setIdentifier(userId);
                authenticationDto.setAuth(idToken);
                DataService.getInstance().addUserAuthentication(authenticationDto, true);
            }
        } else {
            CrashReporter.logException(new Throwable("Apple id_token is not valid"), "Apple id_token is not valid");
            NotificationManager2.getInstance().showDefaultError();
        }
    }
}
