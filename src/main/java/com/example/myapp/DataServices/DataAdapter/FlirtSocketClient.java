/*
 * Wraps a Socket.IO client for the chat server. It sends profile wakeup and writing events, and it
 * turns incoming server events into typed calls on an IFlirtSocketEventHandler. The constructor
 * builds the socket and registers all listeners through _initSocket. If the server address was not
 * known at construction, connect() can build the socket later, and it opens it only when a key, a
 * network and an unconnected socket are all present. Incoming JSON payloads are turned back into
 * text and mapped by one shared Jackson ObjectMapper into model classes before they reach the
 * handler. The key is emitted as "apikey" after a successful open and after each reconnect, and
 * the app's transient flag follows open success, open failure and disconnect.
 */
package com.example.myapp.DataServices.DataAdapter;

import app.util.AppUtils;
import app.util.Logger;

import android.content.Context;
import android.net.ConnectivityManager;

import com.example.myapp.Analytics.AnalyticsService;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataAdapter.Responses.PurchaseResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SocketMessageReadReceivedResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.BalanceReportCreditEntry;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MyApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.socket.emitter.Emitter;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlirtSocketClient implements ISocketClient {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public final String TAG = "FlirtSocketClient";

    /**
     * Null until _initSocket succeeds; each public method that uses it checks for null first.
     */
    private Socket _socket;
    /**
     * Listeners read this field when an event arrives and call it without a null check, so a
     * handler must be in place before events flow.
     */
    private IFlirtSocketEventHandler _eventHandler;
    /**
     * Emitted as "apikey" on open and on reconnect; connect() overwrites it even with null, while
     * setApiKey ignores null or empty values.
     */
    private String _apiKey;
    private ConnectivityManager connectivityManager;
    /**
     * Shared by every listener that maps a payload into a model class.
     */
    private ObjectMapper _objectMapper;

    /**
     * Builds the mapper, stores the handler and registers listeners, but never connects; connect()
     * has to be called for any traffic.
     */
    public FlirtSocketClient(String serverUrl, IFlirtSocketEventHandler handler) {

        Logger.log(TAG, "FlirtSocketClient - constructor");

        _objectMapper = new ObjectMapper();

        // Without this, any payload field that a model class lacks would make readValue throw
        // UnrecognizedPropertyException and the event would be lost.
        this._objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        setEventHandler(handler);

        // Throwable is caught, so a bad or null address does not abort construction; _socket then
        // stays null and connect() can build it later from the app configuration.
        try {
            _initSocket(serverUrl);
        } catch (Throwable ex) {
            CrashReporter.report(ex);
        }
    }

    /**
     * Creates an unconnected socket and registers listeners without opening anything; if IO.socket
     * throws URISyntaxException, _socket keeps its previous value.
     */
    protected void _initSocket(String serverUrl) throws URISyntaxException {

        Logger.log(TAG, "_initSocket");

        // Every "/socket.io" segment is removed, so a value like host/socket.io becomes host,
        // because the Socket.IO client adds its own default path.
        _socket = IO.socket(serverUrl.replace("/socket.io", ""));

        // Lifecycle listeners: apart from connect, disconnect and reconnect, which reach the
        // handler, these only log.
        _socket.on("connect", onConnect);
        _socket.on("connect_error", onConnectError);
        _socket.on("connect_timeout", onConnectTimeOut);
        _socket.on("disconnect", onDisconnect);
        _socket.on("reconnect", onReconnect);
        _socket.on("reconnect_error", onReconnectError);
        _socket.on("reconnect_failed", onReconnectFailed);

        // Server event names mapped to listeners; each decodes args[0] and forwards the result to
        // the handler.
        _socket.on("profile_wakeup", onProfileWakeupReceived);
        _socket.on("message_added", onChatMessageReceived);
        _socket.on("messages_read", onChatMessageReadReceived);
        _socket.on("bookmark", onProfileBookmarkedReceived);
        _socket.on("match", onProfileMatchedReceived);
        _socket.on("visit", onUserProfileVisitReceived);
        _socket.on("credit", onBalanceCreditEntryMessage);
        _socket.on("purchase", onPurchaseReceived);
        _socket.on("profile_writing", onProfileWritingReceived);
    }

    @Override
    public void connect(String apiKey) {

        // Stored before any check, so a null argument clears a key set earlier through setApiKey.
        _apiKey = apiKey;

        // Re-fetched in case the constructor's lookup returned null.
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A client built before the app configuration named the chat server has no socket yet;
        // it is built here once the address is known.
        if (_socket == null && AppConfigService.getInstance().getChatServerUrl() != null) {
            try {
                _initSocket(AppConfigService.getInstance().getChatServerUrl());
            } catch (Throwable ex) {
                CrashReporter.report(ex);
            }
        }

        // If any condition fails, the call only stores the key and returns; nothing is queued or
        // retried here.
        if (_apiKey != null && _socket != null && !_socket.connected() && AppUtils.isNetworkAvailable()) {
            // Opens the manager with openCallback, which emits the key once the open succeeds, and
            // then connects the socket itself.
            _socket.io().open(openCallback);
            _socket.connect();
        }
    }

    @Override
    public void setApiKey(String apiKey) {
        // Null or empty values are ignored, so a blank value cannot wipe a key already stored.
        if (apiKey != null && !apiKey.isEmpty())
            this._apiKey = apiKey;
    }

    @Override
    public void sendProfileWakeupEvent(String slug) {

        // Events are dropped, not queued, while the socket is missing or not connected.
        if (slug == null || slug.isEmpty() || _socket == null || !_socket.connected())
            return;

        try {
            JSONObject data = new JSONObject();

            JSONArray slugArray = new JSONArray();
            slugArray.put(slug);

            // A single slug is wrapped in an array, so "abc" goes out as {"slugs":["abc"]}.
            data.put("slugs", slugArray);

            Logger.log(TAG, "wakeupSocketDebug = " + data.toString());

            _socket.emit("profile_wakeup", data);
        } catch (JSONException ex) {
            CrashReporter.report(ex);
        }
    }

    @Override
    public void sendProfileWritingEvent(String slug) {

        if (slug == null || slug.isEmpty() || _socket == null || !_socket.connected())
            return;

        // Sends only when DataCachingManager's isAllowedByRateLimit accepts this slug; rejected
        // calls are dropped silently, and an accepted one goes out as {"slug":"abc"}.
        if (DataCachingManager.getInstance().isAllowedByRateLimit(slug)) {
            try {
                JSONObject data = new JSONObject();
                data.put("slug", slug);

                _socket.emit("profile_writing", data);
            } catch (JSONException ex) {
                CrashReporter.report(ex);
            }
        }
    }

    @Override
    public void disconnect() {

        try {
            if (_socket != null) {
                Logger.log(TAG, "socket trying to disconnect");
                _socket.disconnect();
                // Cleared to match openCallback, which sets it true on a successful open; it stays
                // as it is when no socket exists.
                MyApplication.getInstance().setTransientFlag(false);
            }
        } catch (Throwable ex) {
            CrashReporter.report(ex);
        }
    }

    @Override
    public void setEventHandler(IFlirtSocketEventHandler eventHandler) {
        // Listeners read the field at call time, so replacing it redirects events for listeners
        // already registered.
        this._eventHandler = eventHandler;
    }

    // --- Socket Events

    private final Emitter.Listener onConnectError = (Object... args) -> Logger.log(TAG, "connect error");
    private final Emitter.Listener onConnectTimeOut = (Object... args) -> Logger.log(TAG, "connect timeout");

    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The handler is called before logging, on the thread that delivers the socket event.
            _eventHandler.onSocketConnect();
            Logger.log(TAG, "connect");
        }
    };

    private final Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            _eventHandler.onSocketDisconnect();
            Logger.log(TAG, "disconnect");
        }
    };

    private final Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            _eventHandler.onSocketReconnect();
            Logger.log(TAG, "reconnect");

            // Sends the stored key again after each reconnect, as openCallback does after the
            // first open.
            _socket.emit("apikey", _apiKey);
        }
    };

    private final Emitter.Listener onReconnectError = (Object... args) -> Logger.log(TAG, "reconnect error");
    private final Emitter.Listener onReconnectFailed = (Object... args) -> Logger.log(TAG, "reconnect failed");

    private final Emitter.Listener onChatMessageReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Logger.log(TAG, "socketDebug -    [SOCKET] onChatMessageReceived received");

            MessageStructure messageStructure;

            try {
                // The payload must be a JSONObject in args[0]; its text is fed back into Jackson
                // to build the model.
                JSONObject data = (JSONObject) args[0];

                Logger.log(TAG, "socketDebug -    [SOCKET] onChatMessageReceived received - data = " + data.toString());

                Logger.log(TAG, "[SOCKET] ChatMessage received");

                Logger.log(TAG, data.toString());

                messageStructure = _objectMapper.readValue(data.toString(), MessageStructure.class);

                _eventHandler.socketOnChatMessageReceived(messageStructure);

            } catch (ClassCastException ex) {

                // A ClassCastException here means args[0] held another type; a JSONArray payload,
                // for example, logs "wrong object class: org.json.JSONArray".
                if (args == null || args.length <= 0 || args[0] == null)
                    CrashReporter.logException(ex, "object null!");
                else
                    CrashReporter.logException(ex, "wrong object class: " + args[0].getClass().getCanonicalName());

            } catch (Exception ex) {
                // Mapping and handler exceptions are reported here instead of propagating out of
                // the listener.
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onChatMessageReadReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Logger.log(TAG, "[SOCKET] onChatMessageReadReceived received");

            try {
                // No ClassCastException branch here, so a payload of the wrong type is reported
                // like any other error.
                JSONObject data = (JSONObject) args[0];
                Logger.log(TAG, data.toString());

                SocketMessageReadReceivedResponse response = _objectMapper.readValue(data.toString(), SocketMessageReadReceivedResponse.class);

                _eventHandler.socketOnChatMessageReadReceived(response);

            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onUserProfileVisitReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Logger.log(TAG, "socketDebug -    [SOCKET] onUserProfileVisitReceived received");

            UserProfile userProfile;

            try {
                JSONObject data = (JSONObject) args[0];

                Logger.log(TAG, "socketDebug -    [SOCKET] onUserProfileVisitReceived received - data = " + data.toString());

                Logger.log(TAG, "[SOCKET] UserProfileVisit received");

                // The visit payload is a complete user profile, mapped like the bookmark and match
                // payloads.
                userProfile = _objectMapper.readValue(data.toString(), UserProfile.class);

                _eventHandler.socketOnVisitReceived(userProfile);
            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onBalanceCreditEntryMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            BalanceReportCreditEntry creditEntry;

            try {
                JSONObject data = (JSONObject) args[0];

                Logger.log(TAG, "purchaseDebug:     [SOCKET] CreditEntry received");

                // Credit payloads are mapped into BalanceReportCreditEntry and delivered as a
                // credits-spent event.
                creditEntry = _objectMapper.readValue(data.toString(), BalanceReportCreditEntry.class);

                _eventHandler.socketOnCreditsSpentEventReceived(creditEntry);

            } catch (ClassCastException ex) {

                // Same split as the chat message listener: it records whether args[0] was null or
                // of an unexpected class.
                if (args == null || args.length <= 0 || args[0] == null)
                    CrashReporter.logException(ex, "object null!");
                else
                    CrashReporter.logException(ex, "wrong object class: " + args[0].getClass().getCanonicalName());

            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onProfileBookmarkedReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            try {
                UserProfile bookmarkedByUserProfile;

                JSONObject data = (JSONObject) args[0];

                Logger.log(TAG, "[SOCKET] onProfileBookmarkedReceived received");

                Logger.log(TAG, data.toString());

                // The bookmark payload becomes a UserProfile and is delivered through
                // socketOnLikeMeReceived.
                bookmarkedByUserProfile = _objectMapper.readValue(data.toString(), UserProfile.class);

                _eventHandler.socketOnLikeMeReceived(bookmarkedByUserProfile);

            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onProfileMatchedReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            UserProfile matchedUserProfile;

            try {
                JSONObject data = (JSONObject) args[0];

                Logger.log(TAG, "MatchDebug -    [SOCKET] onProfileMatchedReceived received - data = " + data.toString());

                matchedUserProfile = _objectMapper.readValue(data.toString(), UserProfile.class);

                _eventHandler.socketOnMatchReceived(matchedUserProfile);

            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onProfileWakeupReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                Logger.log(TAG, "newSocketEventsDebug:     [SOCKET] onProfileWakeupReceived");

                // Two payload shapes are accepted, an object with a "slugs" array or a bare array;
                // any other type leaves slugsArray null.
                Object obj = args[0];

                JSONArray slugsArray = null;

                if (obj instanceof JSONObject) {
                    // getJSONArray throws JSONException when "slugs" is absent or not an array,
                    // and the catch below reports it.
                    slugsArray = ((JSONObject) obj).getJSONArray("slugs");
                } else if (obj instanceof JSONArray) {
                    slugsArray = (JSONArray) obj;
                }

                String[] profileSlugs = null;

                if (slugsArray != null) {

                    int length = slugsArray.length();

                    profileSlugs = new String[length];

                    for (int i = 0; i < length; i++) {
                        // optString turns each entry into text instead of throwing, so [12,"abc"]
                        // gives the slugs "12" and "abc".
                        String slug = slugsArray.optString(i);
                        profileSlugs[i] = slug;
                    }
                }

                // The handler is skipped for empty or unrecognised payloads, so it only ever
                // receives at least one slug.
                if (profileSlugs != null && profileSlugs.length > 0)
                    _eventHandler.socketOnProfileWakeupReceived(profileSlugs);

            } catch (Exception ex) {
                Logger.log(TAG, "newSocketEventsDebug:     [SOCKET] onProfileWakeupReceived - exception = " + ex.getMessage());
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onProfileWritingReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                Logger.log(TAG, "writingAnimationDebug:     [SOCKET] onProfileWritingReceived");

                // Accepts an object holding "slug" or a bare string; a missing "slug" key throws
                // JSONException, which is reported below.
                Object obj = args[0];

                String slug = null;

                if (obj instanceof JSONObject) {
                    slug = ((JSONObject) obj).getString("slug");
                } else if (obj instanceof String) {
                    slug = (String) obj;
                }

                // Unlike the wakeup listener, this one calls the handler even when slug stays
                // null, which happens for a payload of any other type.
                _eventHandler.socketOnProfileWritingReceived(slug);

            } catch (Exception ex) {
                Logger.log(TAG, "writingAnimationDebug:     [SOCKET] onProfileWritingReceived - exception = " + ex.getMessage());
                CrashReporter.report(ex);
            }
        }
    };

    private final Emitter.Listener onPurchaseReceived = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            try {
                PurchaseResponse purchaseResponse;

                JSONObject data = (JSONObject) args[0];

                Logger.log(TAG, "purchaseDebug:     [SOCKET] onCreditsBuyConfirmationEventReceived");

                // Purchase payloads are mapped into PurchaseResponse and delivered as a
                // credits-buy confirmation.
                purchaseResponse = _objectMapper.readValue(data.toString(), PurchaseResponse.class);

                _eventHandler.socketOnCreditsBuyConfirmationEventReceived(purchaseResponse);

            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    };

    /**
     * Receives the result of io().open. On success the transient flag is set and the key is sent.
     * On failure the flag is cleared and the time the socket was lost (lastCreditTime) is refreshed.
     */
    private final Manager.OpenCallback openCallback = new Manager.OpenCallback() {
        @Override
        public void call(Exception err) {

            // Any failure inside this callback is swallowed without a report, unlike the listeners
            // above.
            try {
                if (err == null) {

                    // Set true only here; a failed open and disconnect() both clear it.
                    MyApplication.getInstance().setTransientFlag(true);

                    _socket.emit("apikey", _apiKey);
                    Logger.log(TAG, "socket connected, but still emitting api_key");

                } else {
                    MyApplication.getInstance().setTransientFlag(false);

                    // Crashlytics may be unavailable, so the tag is logged only when an instance
                    // exists.
                    com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = AnalyticsService.getCrashlytics();
                    if (crashlytics != null)
                        crashlytics.log(TAG);

                    DataService.getDataService().lastCreditTime = AppConfigService.getInstance().getSyncedTimeMillis(true);

                    Logger.log(TAG, "socket connect failed");
                }
            } catch (Throwable ignore) {
            }
        }
    };
}
