package app.google.login;

import com.example.myapp.DataServices.DataModel.userProfile.InstagramUserProfile;

/**
 * Holds what an Instagram login hands the app between its steps: the auth code from the web login
 * redirect, the user id and token the server returns for it (kept for a later registration), and
 * the Instagram username read from the user's Instagram profile.
 */
public class AuthCodeStore {

    private static AuthCodeStore instance;

    private volatile String authCode;
    private volatile String identifier;
    private volatile String authToken;
    private volatile String username;
    private volatile String resourceUrl;

    public static synchronized AuthCodeStore getInstance() {
        if (instance == null) {
            instance = new AuthCodeStore();
        }
        return instance;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Kept when an Instagram authentication happens outside a profile load, so a later
     * registration request can carry them.
     */
    public void storeInstagramCredentials(String instagramUserId, String instagramToken) {
        this.identifier = instagramUserId;
        this.authToken = instagramToken;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * A null profile (the profile request failed) clears the username.
     */
    public void setProfile(InstagramUserProfile profile) {
        this.username = profile != null ? profile.getInstagramUsername() : null;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Address of the Instagram user-profile resource; null while none is known, and the profile
     * request then fails and the login goes on without a username.
     */
    public String getResourceUrl() {
        return resourceUrl;
    }
}
