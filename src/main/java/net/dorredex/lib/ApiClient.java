/*
 * Turns each endpoint method into one POST. The method asks DatingRequestBuilder for the JSON call
 * and hands it to send, which checks the reply cache, runs exchange once plus up to `retries`
 * repeats, and stores a 200 reply in the cache. exchange seals the body when a SessionCipher is
 * set, adds the bearer and User-Agent headers, and passes the reply through open before Jackson
 * maps it. The response type, retry count and pause are instance fields read by send, so they must
 * be set before the endpoint call. The cache lives on the builder and is shared by every client
 * built with that builder.
 */
package net.dorredex.lib;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends one call built by DatingRequestBuilder ({"fn":..,"param":..}), or a chain of them
 * ({"chain":[...]}), as a JSON POST to the service URL and reads the reply. When a SessionCipher is
 * given, the body goes out as the cipher's signed {"d","k","h"} envelope and a {"data","signature"}
 * reply is opened with the same session. The HTTP status is the call's status; the (opened) reply
 * is mapped by Jackson onto the response type when one is set.
 * <p>
 * One instance serves one call: it is built per request, configured with withResponseType,
 * withRetries and withBackoff, and then one endpoint method sends the call. An endpoint whose
 * builder returns null (a required value missing) sends nothing and answers with status -1.
 */
public class ApiClient {

    /**
     * The content type of every request body; exchange also sets the Content-Type header
     * explicitly.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by all instances. Unknown reply fields are ignored, so extra server fields do not
     * make the mapping into responseType fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Supplied by the caller, for example from createHttpClient, so the timeouts are decided
     * there.
     */
    private final OkHttpClient httpClient;
    private final String serviceUrl;
    /**
     * Sent as a Bearer Authorization header only when non-null and non-empty.
     */
    private final String accessToken;
    /**
     * Only used to build the User-Agent; when null, no User-Agent header is sent.
     */
    private final Context context;
    /**
     * Builds every payload and carries mCache, which every client using the same builder shares.
     */
    private final DatingRequestBuilder builder;
    /**
     * When null, the payload goes out as plain JSON and open is skipped.
     */
    private final SessionCipher cipher;
    /**
     * Replies of 200 are reused for this long from the builder's MyCache; 0 disables the cache.
     */
    private final long cacheMillis;
    /**
     * Handed to ElapsedTimer and DebugLogger.logLong together with the request, reply and timing
     * text.
     */
    private final boolean debug;

    /**
     * Also part of the cache key, so the same payload mapped to two different types is cached
     * twice.
     */
    private Class<?> responseType;
    /**
     * With the default of one repeat, a call is tried at most twice unless withRetries changes it.
     */
    private int retries = 1;
    /**
     * The default pause between attempts is one second.
     */
    private int backoffMillis = 1000;

    /**
     * The result of one call: statusCode is the HTTP status (-1 when no reply was had, error then
     * holds the cause), body the reply mapped onto the response type (data is the same object),
     * rawBody the reply bytes after opening the envelope, rawData the bytes as they came over the
     * wire. responseCode repeats statusCode.
     */
    public static class Response<T> {
        /**
         * Stays -1 until an exchange gets a status. It remains -1 for a missing url, an unbuilt
         * payload, a failed seal, an I/O error or a reply that could not be opened.
         */
        public int statusCode = -1;
        public int responseCode = -1;
        public T body;
        public T data;
        public byte[] rawBody;
        public byte[] rawData;
        public Throwable error;
        public long startTime;
        public long endTime;
        /**
         * Taken from the payload by requestName; used in toString and in the timing log.
         */
        private final String requestName;

        /**
         * Package-private, so only ApiClient creates responses.
         */
        Response(String requestName) {
            this.requestName = requestName;
        }

        public String getRequestName() {
            return requestName;
        }

        /**
         * Keeps statusCode and responseCode equal; exchange sets the status only through this
         * method.
         */
        void setStatus(int status) {
            this.statusCode = status;
            this.responseCode = status;
        }

        @Override
        public String toString() {
            // Decodes rawBody as UTF-8 and prints endTime - startTime. For example, a call started
            // at 1000 ms and ended at 1250 ms prints 250ms.
            return "Response{" + requestName + ", statusCode=" + statusCode
                    + (rawBody != null ? ", body=" + new String(rawBody, StandardCharsets.UTF_8) : "")
                    + (error != null ? ", error=" + error : "")
                    + ", " + (endTime - startTime) + "ms}";
        }
    }

    /**
     * An OkHttp client whose connect, read and write timeouts are all timeoutMillis.
     */
    public static OkHttpClient createHttpClient(int timeoutMillis) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Only stores the collaborators; nothing is sent until send or an endpoint method runs.
     */
    public ApiClient(OkHttpClient httpClient, String serviceUrl, String accessToken, Context context,
                     DatingRequestBuilder builder, SessionCipher cipher, long cacheMillis, boolean debug) {
        this.httpClient = httpClient;
        this.serviceUrl = serviceUrl;
        this.accessToken = accessToken;
        this.context = context;
        this.builder = builder;
        this.cipher = cipher;
        this.cacheMillis = cacheMillis;
        this.debug = debug;
    }

    /**
     * The class the reply is mapped onto; without one, body stays null and only rawBody is set.
     */
    public ApiClient withResponseType(Class<?> responseType) {
        // Returns this so the settings chain in front of the endpoint call, as in
        // withResponseType(type).withRetries(2) followed by an endpoint.
        this.responseType = responseType;
        return this;
    }

    /**
     * How many times a call is repeated after a failure without reply or with a 5xx status.
     */
    public ApiClient withRetries(int retries) {
        // Negative counts are clamped to 0, which means one attempt and no repeat.
        this.retries = Math.max(0, retries);
        return this;
    }

    /**
     * Pause in milliseconds before each repeat.
     */
    public ApiClient withBackoff(int backoffMillis) {
        // Negative pauses are clamped to 0; with 0, repeats follow each other without sleeping.
        this.backoffMillis = Math.max(0, backoffMillis);
        return this;
    }

    // region transport

    /**
     * Sends several named calls as one chain.
     */
    public <T> Response<T> executeBatch(ObjectNode[] steps) {
        // Should buildChain return null, send answers with status -1 like any payload that could
        // not be built.
        return send(builder.buildChain(steps));
    }

    /**
     * Sends one call, or a chain, and reads its reply.
     */
    @SuppressWarnings("unchecked")
    public <T> Response<T> send(ObjectNode payload) {
        // The name is taken before the null check, so a null payload is reported as "unknown".
        Response<T> response = new Response<>(requestName(payload));
        response.startTime = System.currentTimeMillis();
        // A null payload means the builder lacked a required value. The call returns before the
        // cache and the network are touched, with status -1 and error set.
        if (payload == null) {
            response.error = new IllegalArgumentException("request could not be built");
            response.endTime = System.currentTimeMillis();
            return response;
        }
        // Checked per call rather than in the constructor; an empty url fails here without
        // touching the network.
        if (serviceUrl == null || serviceUrl.isEmpty()) {
            response.error = new IllegalStateException("no service url");
            response.endTime = System.currentTimeMillis();
            return response;
        }
        // Serialised once and reused for the cache key, the debug log and every attempt.
        String payloadText = payload.toString();
        // The key joins responseType's text with the exact payload text, so any change in a
        // parameter is a different entry. With no response type, the key starts with "null".
        String cacheKey = responseType + " " + payloadText;
        // Lookup happens only when caching is on and a cache already exists; the cache itself is
        // first created when a reply is stored.
        if (cacheMillis > 0 && builder != null && builder.mCache != null) {
            Object cached = builder.mCache.get(cacheKey, cacheMillis);
            // A hit returns the Response object held in the cache, with its earlier timing and
            // status, and skips the network and the logs.
            if (cached instanceof Response) {
                return (Response<T>) cached;
            }
        }
        // Started after the cache check, so only real exchanges are timed.
        ElapsedTimer timer = new ElapsedTimer(debug);
        DebugLogger.logLong(debug, "ApiClient request " + payloadText);
        // attempt counts from 0. With retries 2 the call runs up to three times; with a backoff of
        // 1000, that adds at most 2000 ms of pauses.
        for (int attempt = 0; ; attempt++) {
            exchange(payloadText, response);
            // Any status from 0 to 499 ends the loop at once, so 4xx answers are final. A -1 (no
            // reply, failed seal or unopenable reply) and a 5xx are repeated while attempts
            // remain.
            if (attempt >= retries || (response.statusCode >= 0 && response.statusCode < 500)) {
                break;
            }
            // There is no pause after the last attempt, because the break above comes first.
            if (backoffMillis > 0) {
                try {
                    Thread.sleep(backoffMillis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up; the response keeps the result of
                    // the last attempt.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // endTime covers all attempts and pauses.
        response.endTime = System.currentTimeMillis();
        timer.logElapsed("ApiClient " + response.getRequestName());
        DebugLogger.logLong(debug, "ApiClient reply " + response);
        // Only a 200 is stored, so -1, 4xx and 5xx results go to the network again on the next
        // call. A 200 whose body failed to map is stored with its error.
        if (cacheMillis > 0 && builder != null && response.statusCode == 200) {
            // Created on the builder rather than on this client, so later clients with the same
            // builder find the entry.
            if (builder.mCache == null) {
                builder.mCache = new MyCache();
            }
            builder.mCache.put(cacheKey, response, cacheMillis);
        }
        return response;
    }

    /**
     * One HTTP exchange; fills status, bytes and body of the given response.
     */
    @SuppressWarnings("unchecked")
    private <T> void exchange(String payloadText, Response<T> response) {
        // Clears what an earlier attempt left, so a repeat never reports that attempt's bytes,
        // body or error.
        response.error = null;
        response.body = null;
        response.data = null;
        response.rawBody = null;
        response.rawData = null;
        response.setStatus(-1);
        // Encoded as UTF-8, matching the charset in the JSON media type.
        byte[] payloadBytes = payloadText.getBytes(StandardCharsets.UTF_8);
        // 0 means no session; the value is only used when cipher is set.
        long sessionId = 0;
        byte[] outgoing = payloadBytes;
        if (cipher != null) {
            // A fresh session id per attempt, so a repeat never reuses the id of an earlier
            // exchange.
            sessionId = cipher.newSessionId();
            outgoing = cipher.buildSignedEnvelope(sessionId, payloadBytes);
            // Leaves status -1, which send treats like no reply and repeats.
            if (outgoing == null) {
                response.error = new IllegalStateException("request could not be sealed");
                return;
            }
        }
        // RequestBody.create already carries the JSON media type; the Content-Type header is set
        // as well.
        Request.Builder request = new Request.Builder()
                .url(serviceUrl)
                .post(RequestBody.create(JSON, outgoing))
                .header("Content-Type", "application/json");
        if (accessToken != null && !accessToken.isEmpty()) {
            request.header("Authorization", "Bearer " + accessToken);
        }
        // Looked up again on every attempt.
        String userAgent = userAgent();
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        // try-with-resources closes the reply after reading. execute() blocks until the reply
        // arrives or a timeout occurs, so send belongs on a background thread.
        try (okhttp3.Response reply = httpClient.newCall(request.build()).execute()) {
            // A call's status below 200 or with a body (102, 204) can't travel as the HTTP
            // status itself; the server then names it in X-Call-Status.
            String callStatus = reply.header("X-Call-Status");
            // With the header " 204 ", the call status is 204 whatever the HTTP code is. A
            // non-numeric header throws NumberFormatException, which the catch below turns into
            // status -1.
            response.setStatus(callStatus != null ? Integer.parseInt(callStatus.trim()) : reply.code());
            ResponseBody replyBody = reply.body();
            // A reply without a body is treated as zero bytes, which both open and the mapping
            // below skip.
            byte[] wire = replyBody != null ? replyBody.bytes() : new byte[0];
            response.rawData = wire;
            // rawData keeps the wire bytes. rawBody holds the opened JSON, or the same bytes when
            // there is no cipher or no envelope.
            response.rawBody = cipher != null ? open(wire, sessionId) : wire;
        } catch (IOException | RuntimeException e) {
            // Also catches a failed open, so a reply that cannot be opened counts as no reply and
            // can be repeated.
            response.setStatus(-1);
            response.error = e;
            return;
        } finally {
            // rawBody is still null here whenever execute, reading the body or open threw, or when
            // sealing failed earlier.
            if (cipher != null && response.rawBody == null) {
                // the session is cleared when the reply is opened; otherwise here
                cipher.decryptJsonNode(MAPPER.createObjectNode(), sessionId, true);
            }
        }
        // An empty body or a missing response type leaves body and data null without an error.
        if (responseType != null && response.rawBody != null && response.rawBody.length > 0) {
            try {
                T mapped = (T) MAPPER.readValue(response.rawBody, responseType);
                response.body = mapped;
                response.data = mapped;
            } catch (IOException | RuntimeException e) {
                // A mapping failure keeps the received status, so send does not repeat the call
                // because of it.
                response.error = e;
            }
        }
    }

    /**
     * Opens a {"data","signature"} reply with the call's session. A reply that is not such an
     * envelope (a plain error body) is passed on as it came.
     */
    private byte[] open(byte[] wire, long sessionId) throws IOException {
        // Zero bytes pass through untouched, since there is nothing to parse.
        if (wire.length == 0) {
            return wire;
        }
        JsonNode node;
        try {
            // A body that is not JSON, such as an HTML error page, is passed on unchanged.
            node = MAPPER.readTree(wire);
        } catch (IOException e) {
            return wire;
        }
        // Only JSON carrying both envelope fields is opened; anything else, such as a plain error
        // object, passes as received.
        if (node == null || !node.has(SessionCipher.dataField) || !node.has(SessionCipher.signatureField)) {
            return wire;
        }
        // A null result becomes an IOException, which exchange turns into status -1 and send may
        // repeat.
        JsonNode opened = cipher.decryptJsonNode(node, sessionId, true);
        if (opened == null) {
            throw new IOException("reply could not be opened");
        }
        // Re-serialised, so rawBody holds the opened JSON and Jackson maps it like an unsealed
        // reply.
        return MAPPER.writeValueAsBytes(opened);
    }

    /**
     * A runtime failure in DeviceInfo drops the header instead of failing the call.
     */
    private String userAgent() {
        if (context == null) {
            return null;
        }
        try {
            return DeviceInfo.getUserAgent(context);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Gives the name used in toString and the timing log; it never returns null.
     */
    private static String requestName(ObjectNode payload) {
        if (payload == null) {
            return "unknown";
        }
        // A chain is named after its steps; a single call is named after its fn.
        if (payload.has("chain")) {
            StringBuilder names = new StringBuilder("chain");
            for (JsonNode step : payload.get("chain")) {
                // names.length() is 5 only before the first step is added, so the first separator
                // is a colon and later ones are commas. For example, steps named like and
                // get_match give "chain:like,get_match". Each step uses its name field and falls
                // back to its fn.
                names.append(names.length() == 5 ? ":" : ",").append(step.path("name").asText(step.path("fn").asText()));
            }
            return names.toString();
        }
        // A payload without fn is named "unknown".
        return payload.path("fn").asText("unknown");
    }

    // endregion

    // region start, session and account

    public <T> Response<T> getAppConfig(String project, String persistId, String pageId, String build) {
        // Like every endpoint below, builds the payload and hands it to send; a null from the
        // builder comes back as status -1 with error set.
        return send(builder.getConfig(project, persistId, pageId, build));
    }

    public <T> Response<T> fetchProject(String project, String build, String pageId, String persistId) {
        return send(builder.getProject(project, build, pageId, persistId));
    }

    public <T> Response<T> openSession(String project, long pageId, String installationId, String previousInstallationId,
                                       long persistId, String device, String deviceDetails, String build,
                                       String publisher, String referrer, JsonNode publisherRequest, boolean sessionWasOpen) {
        // All twelve values go to builder.openSession in the same order.
        return send(builder.openSession(project, pageId, installationId, previousInstallationId, persistId, device,
                deviceDetails, build, publisher, referrer, publisherRequest, sessionWasOpen));
    }

    /** dating_trigger_event */
    public <T> Response<T> triggerEvent(String project, String event, long persistId, int build) {
        return send(builder.triggerEvent(project, event, persistId, build));
    }

    /** app_get_servertime */
    public <T> Response<T> getServerTime(String project, String build) {
        return send(builder.getServerTime(project, build));
    }

    /** app_get_ip_info */
    public <T> Response<T> getIpInfo(String ip, long persistId, int build) {
        return send(builder.getIpInfo(ip, persistId, build));
    }

    /** app_get_country */
    public <T> Response<T> getCountry(String countryCode, long persistId, int build) {
        return send(builder.getCountry(countryCode, persistId, build));
    }

    /** dating_proxy_authenticate */
    public <T> Response<T> authenticateProxy(String project, String username, String password, long persistId, int build) {
        return send(builder.authenticateProxy(project, username, password, persistId, build));
    }

    /** dating_authenticate */
    public <T> Response<T> authenticate(String project, String type, String identifier, String auth, long persistId, int build) {
        return send(builder.authenticate(project, type, identifier, auth, persistId, build));
    }

    /** dating_proxy_facebook_authenticate */
    public <T> Response<T> facebookAuthenticate(String project, String facebookId, String facebookToken, long persistId, int build) {
        return send(builder.facebookAuthenticate(project, facebookId, facebookToken, persistId, build));
    }

    /** dating_proxy_register_validate */
    public <T> Response<T> validateRegistration(String project, String username, Integer gender, Integer searchGender, String email,
                                                String password, String dob, String zipCode, String city, String country,
                                                String googlePlaceId, String regLatLon, String lastLatLon, long persistId, int build) {
        // A null gender or search gender becomes -1. The false flag and the three null login
        // values select the validating form of buildRegistration.
        return send(builder.buildRegistration(false, project, null, null, null, gender != null ? gender : -1,
                searchGender != null ? searchGender : -1, username, email, password, dob, zipCode, city, country,
                googlePlaceId, regLatLon, lastLatLon, persistId, build));
    }

    /** dating_proxy_register_profile */
    public <T> Response<T> register(String project, String loginType, String loginIdentifier, String loginAuth, String username,
                                    int gender, int searchGender, String email, String password, String dob, String zipCode,
                                    String city, String country, String googlePlaceId, String regLatLon, String lastLatLon,
                                    long persistId, int build) {
        // The same builder method as validateRegistration, with true and with the login type,
        // identifier and auth filled in.
        return send(builder.buildRegistration(true, project, loginType, loginIdentifier, loginAuth, gender, searchGender,
                username, email, password, dob, zipCode, city, country, googlePlaceId, regLatLon, lastLatLon, persistId, build));
    }

    /** dating_proxy_facebook_register */
    public <T> Response<T> register(String project, String loginType, String facebookId, String facebookToken, String username,
                                    String email, String birthday, int gender, int searchGender, String country, String city,
                                    String zipCode, String googlePlaceId, String regLatLon, String lastLatLon,
                                    long persistId, int build) {
        // The facebook builder takes searchGender after lastLatLon, so the argument order differs
        // from this method's.
        return send(builder.facebookRegister(project, loginType, facebookId, facebookToken, username, email, birthday, gender,
                country, city, zipCode, googlePlaceId, regLatLon, lastLatLon, searchGender, persistId, build));
    }

    /** dating_proxy_register_confirm */
    public <T> Response<T> confirmRegister(String project, String confirmToken, long persistId, int build) {
        return send(builder.confirmRegister(project, confirmToken, persistId, build));
    }

    /** dating_proxy_register_profile_email */
    public <T> Response<T> registerProfileEmail(String token, String project, String email, String password, long persistId, int build) {
        return send(builder.registerProfileEmail(token, project, email, password, persistId, build));
    }

    /** dating_proxy_request_reset_password */
    public <T> Response<T> requestResetPassword(String project, String usernameOrEmail, long persistId, int build) {
        return send(builder.requestResetPassword(project, usernameOrEmail, persistId, build));
    }

    /** dating_create_profile_login */
    public <T> Response<T> createProfileLogin(String project, String type, String identifier, String auth, String token, long persistId, int build) {
        return send(builder.createProfileLogin(project, type, identifier, auth, token, persistId, build));
    }

    /** dating_get_profile_login */
    public <T> Response<T> getProfileLogin(String project, String type, String token, long persistId, int build) {
        return send(builder.getProfileLogin(project, type, token, persistId, build));
    }

    /** dating_delete_profile_login */
    public <T> Response<T> deleteProfileLogin(String project, String type, String identifier, String token, long persistId, int build) {
        // The builder receives the token before the identifier, unlike this method's parameter
        // order.
        return send(builder.deleteProfileLogin(project, type, token, identifier, persistId, build));
    }

    /** dating_proxy_deactivate_profile */
    public <T> Response<T> deactivateProfile(String token, String project, long persistId, int build) {
        return send(builder.deactivateProfile(token, project, persistId, build));
    }

    /** dating_proxy_update_password_profile */
    public <T> Response<T> updatePasswordProfile(String token, String project, String password, long persistId, int build) {
        return send(builder.updatePasswordProfile(token, project, password, persistId, build));
    }

    /** dating_proxy_set_adjust_token */
    public <T> Response<T> setAdjustToken(String token, String project, String adjustToken, long persistId, int build) {
        return send(builder.setAdjustToken(token, project, adjustToken, persistId, build));
    }

    /** dating_proxy_create_device_advertise */
    public <T> Response<T> createDeviceAdvertise(String token, String project, String deviceId, long persistId, int build) {
        return send(builder.createDeviceAdvertise(token, project, deviceId, persistId, build));
    }

    /** dating_proxy_create_device_notification */
    public <T> Response<T> createDeviceNotification(String token, String project, String registrationId, long persistId, int build) {
        return send(builder.createDeviceNotification(token, project, registrationId, persistId, build));
    }

    /** dating_proxy_delete_device_notification */
    public <T> Response<T> deleteDeviceNotification(String token, String project, String registrationId, long persistId, int build) {
        return send(builder.deleteDeviceNotification(token, project, registrationId, persistId, build));
    }

    /** dating_create_profile_debug */
    public <T> Response<T> createProfileDebug(String token, String project, ObjectNode data, long persistId, int build) {
        return send(builder.createProfileDebug(token, project, data, persistId, build));
    }

    // endregion

    // region profiles and settings

    /** dating_proxy_get_profile */
    public <T> Response<T> getProfile(String token, String project, String profileSlug, boolean createVisit, long persistId, int build) {
        return send(builder.getProfile(token, project, profileSlug, createVisit, persistId, build));
    }

    /** dating_proxy_unlock_profile */
    public <T> Response<T> unlockProfile(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.unlockProfile(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_update_profile */
    public <T> Response<T> updateProfile(String token, String project, int gender, String dob, String slogan, String description,
                                             String zipCode, String city, String googlePlaceId, String latLon, String country,
                                             long persistId, int build) {
        return send(builder.updateProfile(token, project, gender, dob, slogan, description, zipCode, city, googlePlaceId,
                latLon, country, persistId, build));
    }

    /** dating_proxy_update_profile_location */
    public <T> Response<T> updateProfileLocation(String token, String project, double latitude, double longitude, long persistId, int build) {
        return send(builder.updateProfileLocation(token, project, latitude, longitude, persistId, build));
    }

    /** dating_proxy_set_property */
    public <T> Response<T> setProperty(String token, String project, String propertyName, int propertyValue, long persistId, int build) {
        return send(builder.setProperty(token, project, propertyName, propertyValue, persistId, build));
    }

    /** dating_proxy_get_settings_profile */
    public <T> Response<T> getSettingsProfile(String token, String project, long persistId, int build) {
        return send(builder.getSettingsProfile(token, project, persistId, build));
    }

    /** dating_proxy_update_settings_profile */
    public <T> Response<T> updateSettingsProfile(String token, String project, boolean autoUnlock, boolean radar, int searchGender,
                                              int searchIntention, int ageFrom, int ageTo, boolean notificationDaily,
                                              boolean notificationMessage, boolean notificationBookmark, boolean notificationVisit,
                                              long persistId, int build) {
        return send(builder.updateSettingsProfile(token, project, autoUnlock, radar, searchGender, searchIntention, ageFrom, ageTo,
                notificationDaily, notificationMessage, notificationBookmark, notificationVisit, persistId, build));
    }

    /** dating_proxy_set_image_avatar */
    public <T> Response<T> setImageAvatar(String token, String project, int imageId, long persistId, int build) {
        return send(builder.setImageAvatar(token, project, imageId, persistId, build));
    }

    /** dating_proxy_remove_image_avatar */
    public <T> Response<T> removeImageAvatar(String token, String project, long persistId, int build) {
        return send(builder.removeImageAvatar(token, project, persistId, build));
    }

    /** dating_proxy_set_image_hidden */
    public <T> Response<T> setImageHidden(String token, String project, int imageId, long persistId, int build) {
        return send(builder.setImageHidden(token, project, imageId, persistId, build));
    }

    /** dating_proxy_remove_image_hidden */
    public <T> Response<T> removeImageHidden(String token, String project, int imageId, long persistId, int build) {
        return send(builder.removeImageHidden(token, project, imageId, persistId, build));
    }

    /** dating_proxy_delete_image */
    public <T> Response<T> deleteImage(String token, String project, int imageId, long persistId, int build) {
        return send(builder.deleteImage(token, project, imageId, persistId, build));
    }

    /** dating_prepare_media_upload */
    public <T> Response<T> prepareMediaUpload(String token, String project, String uploadType, int uploadCount, long persistId, int build) {
        return send(builder.prepareMediaUpload(token, project, uploadType, uploadCount, persistId, build));
    }

    // endregion

    // region search, lists and counters

    /** dating_proxy_get_search_distance */
    public <T> Response<T> getSearchDistance(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getSearchDistance(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_get_search_preferences */
    public <T> Response<T> getSearchPreferences(String token, String project, float latitude, float longitude, int limit, int offset,
                                     int searchGender, int searchIntention, int ageFrom, int ageTo, int onlineToday,
                                     int searchLastTime, long persistId, int build) {
        return send(builder.getSearchPreferences(token, project, latitude, longitude, limit, offset, searchGender,
                searchIntention, ageFrom, ageTo, onlineToday, searchLastTime, persistId, build));
    }

    /** dating_proxy_get_search_match */
    public <T> Response<T> getSearchMatch(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getSearchMatch(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_match_hot */
    public <T> Response<T> matchHot(String token, String project, String profileSlug, long persistId, int build) {
        // matchHot and matchNot share one builder method; this one passes true.
        return send(builder.matchHot(token, project, profileSlug, true, persistId, build));
    }

    /** dating_proxy_match_not */
    public <T> Response<T> matchNot(String token, String project, String profileSlug, long persistId, int build) {
        // The same builder call as matchHot, with false.
        return send(builder.matchHot(token, project, profileSlug, false, persistId, build));
    }

    /** dating_proxy_create_bookmark */
    public <T> Response<T> createBookmark(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.createBookmark(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_delete_bookmark */
    public <T> Response<T> deleteBookmark(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.deleteBookmark(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_remove_preference */
    public <T> Response<T> removePreference(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.removePreference(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_maybe_preference */
    public <T> Response<T> maybePreference(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.maybePreference(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_like_preference */
    public <T> Response<T> likePreference(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.likePreference(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_dislike_preference */
    public <T> Response<T> dislikePreference(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.dislikePreference(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_remove_all_preference */
    public <T> Response<T> removeAllPreference(String token, String project, long persistId, int build) {
        return send(builder.removeAllPreference(token, project, persistId, build));
    }

    /** dating_proxy_get_visit_me */
    public <T> Response<T> getVisitMe(String token, String project, int limit, int offset, boolean removeNew, long persistId, int build) {
        return send(builder.getVisitMe(token, project, limit, offset, removeNew, persistId, build));
    }

    /** dating_proxy_get_like */
    public <T> Response<T> getLike(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getLike(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_get_like_me */
    public <T> Response<T> getLikeMe(String token, String project, int limit, int offset, boolean removeNew, long persistId, int build) {
        return send(builder.getLikeMe(token, project, limit, offset, removeNew, persistId, build));
    }

    /** dating_proxy_get_match */
    public <T> Response<T> getMatch(String token, String project, int limit, int offset, boolean removeNew, long persistId, int build) {
        return send(builder.getMatch(token, project, limit, offset, removeNew, persistId, build));
    }

    /** dating_proxy_get_bookmark */
    public <T> Response<T> getBookmark(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getBookmark(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_get_bookmark_me */
    public <T> Response<T> getBookmarkMe(String token, String project, int limit, int offset, boolean removeNew, long persistId, int build) {
        return send(builder.getBookmarkMe(token, project, limit, offset, removeNew, persistId, build));
    }

    /** dating_proxy_get_like_new */
    public <T> Response<T> getLikeNew(String token, String project, long persistId, int build) {
        return send(builder.getLikeNew(token, project, persistId, build));
    }

    /** dating_proxy_get_like_all */
    public <T> Response<T> getLikeAll(String token, String project, long persistId, int build) {
        return send(builder.getLikeAll(token, project, persistId, build));
    }

    /** dating_proxy_get_favorite_new */
    public <T> Response<T> getFavoriteNew(String token, String project, long persistId, int build) {
        return send(builder.getFavoriteNew(token, project, persistId, build));
    }

    /** dating_proxy_get_favorite_all */
    public <T> Response<T> getFavoriteAll(String token, String project, long persistId, int build) {
        return send(builder.getFavoriteAll(token, project, persistId, build));
    }

    /** dating_proxy_block_profile */
    public <T> Response<T> blockProfile(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.blockProfile(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_delete_block_profile */
    public <T> Response<T> deleteBlockProfile(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.deleteBlockProfile(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_get_block_profile */
    public <T> Response<T> getBlockProfile(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getBlockProfile(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_report_profile */
    public <T> Response<T> reportProfile(String token, String project, String profileSlug, int reason, String message, long persistId, int build) {
        return send(builder.reportProfile(token, project, profileSlug, reason, message, persistId, build));
    }

    // endregion

    // region conversations, stickers and galleries

    /** dating_proxy_get_conversation */
    public <T> Response<T> getConversation(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getConversation(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_get_conversation_message */
    public <T> Response<T> getConversationMessage(String token, String project, String profileSlug, int limit, long lastDate, boolean marketing,
                                            long persistId, int build) {
        return send(builder.getConversationMessage(token, project, profileSlug, limit, lastDate, marketing, persistId, build));
    }

    /** dating_proxy_get_conversation_proposal */
    public <T> Response<T> getConversationProposal(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getConversationProposal(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_send_message */
    public <T> Response<T> sendMessage(String token, String project, String profileSlug, String message, long persistId, int build) {
        // sendMessage, sendMessageSticker and sendMessageMedia share builder.sendMessage; plain
        // text passes a null sticker and a null media url.
        return send(builder.sendMessage(token, project, profileSlug, message, null, null, persistId, build));
    }

    /** dating_proxy_send_message_sticker */
    public <T> Response<T> sendMessageSticker(String token, String project, String profileSlug, String message, String sticker,
                                                long persistId, int build) {
        // The sticker goes in the sticker slot, and the media url stays null.
        return send(builder.sendMessage(token, project, profileSlug, message, sticker, null, persistId, build));
    }

    /** dating_proxy_send_message_media */
    public <T> Response<T> sendMessageMedia(String token, String project, String profileSlug, String message, String mediaUrl,
                                               long persistId, int build) {
        // The media url is set and the sticker is null.
        return send(builder.sendMessage(token, project, profileSlug, message, null, mediaUrl, persistId, build));
    }

    /** dating_proxy_mark_as_read */
    public <T> Response<T> markAsRead(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.markAsRead(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_get_message_proposal */
    public <T> Response<T> getMessageProposal(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.getMessageProposal(token, project, profileSlug, persistId, build));
    }

    /** dating_get_marketing_message */
    public <T> Response<T> getMarketingMessage(String token, String project, long persistId, int build) {
        return send(builder.getMarketingMessage(token, project, persistId, build));
    }

    /** dating_proxy_get_sticker */
    public <T> Response<T> getSticker(String token, String project, long persistId, int build) {
        return send(builder.getSticker(token, project, persistId, build));
    }

    /** dating_proxy_buy_sticker_group */
    public <T> Response<T> buyStickerGroup(String token, String project, String group, long persistId, int build) {
        return send(builder.buyStickerGroup(token, project, group, persistId, build));
    }

    /** dating_proxy_create_gallery_request */
    public <T> Response<T> createGalleryRequest(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.createGalleryRequest(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_accept_gallery_request */
    public <T> Response<T> acceptGalleryRequest(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.acceptGalleryRequest(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_reject_gallery_request */
    public <T> Response<T> rejectGalleryRequest(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.rejectGalleryRequest(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_delete_image_access */
    public <T> Response<T> deleteImageAccess(String token, String project, String profileSlug, long persistId, int build) {
        return send(builder.deleteImageAccess(token, project, profileSlug, persistId, build));
    }

    /** dating_proxy_get_image_request */
    public <T> Response<T> getImageRequest(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getImageRequest(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_get_image_access */
    public <T> Response<T> getImageAccess(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getImageAccess(token, project, limit, offset, persistId, build));
    }

    // endregion

    // region credits and payments

    /** dating_proxy_get_credit_balance */
    public <T> Response<T> getCreditBalance(String token, String project, long persistId, int build) {
        return send(builder.getCreditBalance(token, project, persistId, build));
    }

    /** dating_proxy_get_credit */
    public <T> Response<T> getCredit(String token, String project, int limit, int offset, long persistId, int build) {
        return send(builder.getCredit(token, project, limit, offset, persistId, build));
    }

    /** dating_proxy_coupon_validate */
    public <T> Response<T> validateCoupon(String token, String project, String code, long persistId, int build) {
        // false selects validation; redeemCoupon passes true to the same builder method.
        return send(builder.redeemCoupon(false, token, project, code, persistId, build));
    }

    /** dating_proxy_coupon_redeem */
    public <T> Response<T> redeemCoupon(String token, String project, String code, long persistId, int build) {
        // true selects redeeming in the builder method that validateCoupon also uses.
        return send(builder.redeemCoupon(true, token, project, code, persistId, build));
    }

    /** dating_proxy_get_bandit_status */
    public <T> Response<T> getBanditStatus(String token, String project, long persistId, int build) {
        return send(builder.getBanditStatus(token, project, persistId, build));
    }

    /** dating_proxy_bandit_play */
    public <T> Response<T> banditPlay(String token, String project, long persistId, int build) {
        return send(builder.banditPlay(token, project, persistId, build));
    }

    /** dating_proxy_bandit_confirm */
    public <T> Response<T> banditConfirm(String token, String project, int gameId, long persistId, int build) {
        return send(builder.banditConfirm(token, project, gameId, persistId, build));
    }

    /** dating_proxy_create_daily_credit */
    public <T> Response<T> createDailyCredit(String token, String project, long persistId, int build) {
        return send(builder.createDailyCredit(token, project, persistId, build));
    }

    /** dating_proxy_get_eyecatcher */
    public <T> Response<T> getEyecatcher(String token, String project, long persistId, int build) {
        return send(builder.getEyecatcher(token, project, persistId, build));
    }

    /** dating_proxy_create_eyecatcher */
    public <T> Response<T> createEyecatcher(String token, String project, long persistId, int build) {
        return send(builder.createEyecatcher(token, project, persistId, build));
    }

    /** dating_proxy_start_payment */
    public <T> Response<T> getProfileField(String token, String project, String paymentMethod, int productId, String redirect,
                                           long persistId, int build) {
        // Sends builder.startPayment with the payment method, product id and redirect.
        return send(builder.startPayment(token, project, paymentMethod, productId, redirect, persistId, build));
    }

    /** dating_open_payment_process */
    public <T> Response<T> sendPaymentProcess(String project, int productId, String token, String redirect, int paymentId,
                                              boolean submitted, boolean sandbox, String clientRequest, long persistId, int build) {
        // This overload opens a payment process; the overload below, with receipt and abort, goes
        // through reportAppPayment instead.
        return send(builder.openPaymentProcess(project, productId, token, redirect, paymentId, submitted, sandbox, clientRequest,
                persistId, build));
    }

    /** dating_app_payment_report */
    public <T> Response<T> sendPaymentProcess(String project, String token, String appType, int paymentId, String receipt,
                                              boolean abort, long persistId, int build) {
        // Passes a fixed false to reportAppPayment ahead of persistId.
        return send(builder.reportAppPayment(project, token, appType, paymentId, receipt, abort, false, persistId, build));
    }

    /** dating_proxy_create_purchase_android */
    public <T> Response<T> sendWithId(String token, String project, int productId, String purchaseData, long persistId, int build) {
        // Hands purchaseData to builder.createPurchaseAndroid as received.
        return send(builder.createPurchaseAndroid(token, project, productId, purchaseData, persistId, build));
    }

    /** dating_get_exchange_rate */
    public <T> Response<T> checkPurchase(String project, String fromCurrency, String toCurrency, int build) {
        // Unlike most endpoints, no persistId is sent, only the project, the two currencies and
        // the build.
        return send(builder.getExchangeRate(project, fromCurrency, toCurrency, build));
    }

    // endregion
}
