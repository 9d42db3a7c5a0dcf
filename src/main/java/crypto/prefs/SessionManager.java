package crypto.prefs;

import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.UserProfile;

import com.example.myapp.DataServices.SharedPreferencesManager;

/**
 * The login session of the app: holds the api key the server handed out at login, which every
 * dating_proxy_* call carries as its token, and the push token registered with the server. There
 * is one session per process (getInstance); DataService sets the key after a login and clears it at
 * logout. The accessors getToken, getUserId and getAuthToken all read that key, and getSession,
 * getActiveSession and getLoggedInSession give the session only while a key is held, so callers can test them
 * against null.
 */
public class SessionManager {

    private static volatile SessionManager instance;

    private volatile String apiKey;
    private volatile String fcmToken;
    private volatile boolean adjustTrackerTokenPending;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The holder of the session's credentials, read through getToken(); never null.
     */
    public SessionManager getCredentials() {
        return this;
    }

    /**
     * Same object as getCredentials().
     */
    public SessionManager getCurrentSession() {
        return this;
    }

    /**
     * This session while an api key is held, otherwise null.
     */
    public SessionManager getSession() {
        return apiKey != null ? this : null;
    }

    public SessionManager getActiveSession() {
        return getSession();
    }

    public SessionManager getLoggedInSession() {
        return getSession();
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getToken() {
        return apiKey;
    }

    public String getUserId() {
        return apiKey;
    }

    public String getAuthToken() {
        return apiKey;
    }

    /** A session is logged in while it holds an api key. */
    public boolean isLoggedIn() {
        return apiKey != null && !apiKey.isEmpty();
    }

    /** The logged-in user's username, from the cached own profile. */
    public String getUserName() {
        UserProfile user = DataCachingManager.getInstance().getCurrentUser();
        return user != null ? user.getUsername() : null;
    }

    /** The logged-in user's e-mail address, from the cached own profile. */
    public String getEmailAddress() {
        UserProfile user = DataCachingManager.getInstance().getCurrentUser();
        return user != null ? user.getEmail() : null;
    }

    /** Same as isLoggedIn: the session is active while it holds an api key. */
    public boolean isActive() {
        return isLoggedIn();
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * A session without api key counts as expired.
     */
    public boolean isExpired() {
        return apiKey == null;
    }

    /**
     * Forgets the api key and the push token; the stored key is cleared by its own owner.
     */
    public void clear() {
        apiKey = null;
        fcmToken = null;
    }

    /**
     * Renews the in-memory session: with clearFirst the held key is dropped, and with
     * restoreStored a missing key is taken back from the key stored at the last login.
     */
    public void refreshSession(boolean clearFirst, boolean restoreStored) {
        if (clearFirst) {
            apiKey = null;
        }
        if (restoreStored && apiKey == null) {
            String stored = SharedPreferencesManager.getInstance().restoreApiKey();
            if (stored != null && !stored.isEmpty()) {
                apiKey = stored;
            }
        }
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    /**
     * True while an Adjust tracker token still has to be registered with the server; set when
     * the attribution changes, cleared when dating_proxy_set_adjust_token succeeded.
     */
    public boolean isAdjustTrackerTokenPending() {
        return adjustTrackerTokenPending;
    }

    public void setAdjustTrackerTokenPending(boolean pending) {
        this.adjustTrackerTokenPending = pending;
    }
}
