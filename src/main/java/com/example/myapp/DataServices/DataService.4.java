package com.example.myapp.DataServices;
import app.util.Logger;

import crypto.prefs.SessionManager;

import app.report.CounterState;

import app.google.login.AuthCodeStore;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.IFlirtSocketEventHandler;
import com.example.myapp.DataServices.DataAdapter.MyApiClientInterface;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoGetStatusResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CasinoPostStartPlayResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterFavoriteNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CounterLikeNewResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.CouponCodeResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.EyecatcherListResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.DataServices.DataModel.userProfile.InstagramUserProfile;
import com.example.myapp.DataServices.DataTransferObjects.UserAuthenticationDto;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Issues API requests, stores results in ProfileManager and fires started, finished or error
 * notifications. Each request goes out only when checkPendingRequestsList2 returns true for its
 * identifier and key. Success and error paths both call removePendingRequest, so a later call with
 * the same key is not blocked.
 */
public class DataService implements IFlirtSocketEventHandler {

    boolean busy;
    private MyApiClientInterface apiClient;
    SessionManager appSessionManager;
    public long lastCreditTime;

    protected Context context;
    private String currencySymbol, currencyCode;

    private BigDecimal amount;
    private long lastConnectMillis;


    /**
     * Set by scheduleDelayedRefresh before it posts its delayed task and cleared at the end of
     * that task, so at most one delayed refresh is queued at a time.
     */
    private final AtomicBoolean busy2 = new AtomicBoolean(false);

    private long lastActivityTime;

    private boolean started = false;
    private float fraction = 0.0F;

    private double coordinates[];
    private int pageIndex = 1;


    int firstSaleStep = 0, coinBalance = -1;
    /**
     * Starts at -1 and changes only in updatePreBalance when the step is 0.
     */
    private int casinoTurns = -1;
    private CasinoGetStatusResponse casinoStatus = null;
    private CasinoPostStartPlayResponse casinoStartPlay = null;

    private boolean isInitialized = false;
    private boolean paused = false;
    private boolean isDisabled = false;

    private CounterLikeNewResponse counterLikeNew;
    private CounterFavoriteNewResponse counterFavoriteNew;
    private CouponCodeResponse couponCode;
    final ScheduledExecutorService scheduler;


    public void requestEyecatcherList() {

        // Silently skipped with no session, when requests are impossible, or while paused, so no
        // notification is fired.
        if (appSessionManager.getSession() == null || !requestsArePossible() || paused)
            return;
        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.EYECATCHER_PROFILES_LIST;
        if (checkPendingRequestsList2(requestIdentifier, null)) {
            apiClient.requestGetEyecatcher(new RequestCallback() {
                protected void handleEyecatcherList(EyecatcherListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);
                    if (result != null && result.getList() != null) {
                        ProfileManager.getInstance().setCachedFlag(result.getIsEyecatcher());
                        ProfileManager.getInstance().setMinAge(result.getEyecatcherPrice());
                        ProfileManager.getInstance().setMaxAge(result.getEyecatcherSize());
                        ArrayList eyecatcherProfiles = ProfileManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.EYECATCHER);
                        if(eyecatcherProfiles != null && eyecatcherProfiles.size() > 0) {
                            ProfileManager.getInstance().clearEyecatcherList(true);
                        }
                        ProfileManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.EYECATCHER);
                        ProfileManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.EYECATCHER);
                    }
                    // Fired even when the result or its list is null, so listeners always get an
                    // end event for this request.
                    fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_EYECATCHER_PROFILES_LIST_REQUEST_FINISHED", result, null);
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleEyecatcherList((EyecatcherListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    DataService.this.fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }


    public void setSearchQuery(String searchQuery) {
        this.currencyCode = searchQuery;
    }


    public double[] getCoordinates() {
        return coordinates;
    }


    public void requestGalleryIfNeeded() {

        // Both lists are fetched only when the access list and the request list are each missing,
        // empty or due for refresh. If either one is present, non-empty and fresh, neither is
        // fetched.
        if (ProfileManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS) == null
          || (!(ProfileManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS).size() > 0)
          || ProfileManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS)))
        {
            if (ProfileManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST) == null
              || (!(ProfileManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST).size() > 0)
              || ProfileManager.getInstance().shouldRefreshList(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST)))
            {
                // Offset 0 makes each handler clear its list before caching and then mark it
                // loaded.
                requestGalleryAccessList(30, 0);
                requestGalleryRequestList(30, 0);
            }
        }
    }


    void setPrice(BigDecimal amount) {
        this.amount = amount;
    }


    public long getServerTime() {
        return lastActivityTime;
    }


    public void requestGalleryAccessList(final int limit, final int offset) {

        if (requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.GALLERY_ACCESS_PROFILES_LIST;
            final CounterState counter = new CounterState();
            counter.setCount(limit);
            counter.setLimit(offset);

            // The counter is the pending key, so pages with different limit or offset may be in
            // flight at once.
            if (checkPendingRequestsList2(requestIdentifier, counter)) {
                apiClient.requestGetGalleryAccessUsersList(counter, new RequestCallback() {

                    @Override
                    protected void onServiceResult(Object result) {
                        handleUserProfileList((UserProfileListResponse) result);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        removePendingRequest(requestIdentifier, counter);
                        fireApiRequestError(requestIdentifier, e);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        DataService.this.fireRequestStartedNotification(requestIdentifier);
                    }

                    protected void handleUserProfileList(UserProfileListResponse result) {

                        super.onServiceResult(result);
                        removePendingRequest(requestIdentifier, counter);

                        // A null result or list fires neither a finished nor an error
                        // notification; the pending entry is still removed above.
                        if (result != null && result.getList() != null) {


                            // Only the first page replaces the cached list. Later pages append,
                            // and only the first page marks the list loaded.
                            if (offset == 0) {
                                ProfileManager.getInstance().clearGalleryAccessList(false);
                            }

                            ProfileManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.GALLERY_ACCESS);
                            if (offset == 0) {
                                ProfileManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.GALLERY_ACCESS);
                            }

                            fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_GALLERY_ACCESS_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                        }
                    }
                });
            }
        }
    }


    void setFilterValue(String filterValue) {
        this.currencySymbol = filterValue;
    }

    public void requestServerTime(final boolean forceRefresh, final boolean doReconnect) {

        // Unlike the list requests, this does not check paused.
        if (requestsArePossible()) {

            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.SERVER_TIME;

            if (checkPendingRequestsList2(requestIdentifier, null)) {

                RequestCallback callback = new ServerTimeRequest(this, requestIdentifier, doReconnect, forceRefresh);
                // Retries happen only when doReconnect is set: after 11 s if the same request is
                // still pending, after 5 s if requests are not possible. Without doReconnect the
                // call is dropped.
                apiClient.requestGetServerTime(callback, forceRefresh);

            } else if (doReconnect) {
                scheduler.schedule(() -> requestServerTime(forceRefresh, doReconnect), 11, TimeUnit.SECONDS);
            }

        } else {
            if (doReconnect) {
                scheduler.schedule(() -> {
                    requestServerTime(forceRefresh, doReconnect);
                }, 5, TimeUnit.SECONDS);
            }
        }

    }


    public void requestGalleryRequestList(final int limit, final int offset) {

        if (requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.GALLERY_REQUEST_PROFILES_LIST;
            final CounterState counter = new CounterState();
            counter.setCount(limit);
            counter.setLimit(offset);

            if (checkPendingRequestsList2(requestIdentifier, counter)) {
                apiClient.requestGetGalleryRequestUsersList(counter, new RequestCallback() {

                    @Override
                    protected void onServiceResult(Object result) {
                        handleUserProfileList((UserProfileListResponse) result);
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        removePendingRequest(requestIdentifier, counter);
                        fireApiRequestError(requestIdentifier, e);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        DataService.this.fireRequestStartedNotification(requestIdentifier);
                    }

                    protected void handleUserProfileList(UserProfileListResponse result) {

                        super.onServiceResult(result);
                        removePendingRequest(requestIdentifier, counter);

                        if (result != null && result.getList() != null) {


                            if (offset == 0) {
                                ProfileManager.getInstance().clearGalleryRequestList(false);
                            }

                            ProfileManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.GALLERY_REQUEST);
                            if (offset == 0) {
                                ProfileManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.GALLERY_REQUEST);
                            }

                            fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_GALLERY_REQUEST_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                        }
                    }
                });
            }
        }
    }


    public int getPreBalance() {
        return updatePreBalance(firstSaleStep, coinBalance);
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public void requestProfileLogin(String username, final boolean doReconnect) {

        Logger.log("DataServices", "settingsDebug:    requestGetProfileLogin()");

        // Retries need doReconnect and a session. With no session the call ends here with nothing
        // rescheduled.
        if (appSessionManager.getSession() != null && requestsArePossible() && !paused) {

            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.GetProfileLogin;
            final UserAuthenticationDto params = new UserAuthenticationDto(username);

            if (checkPendingRequestsList2(requestIdentifier, params)) {

                apiClient.requestGetProfileLogin(params, new GetProfileLoginCallback(this, requestIdentifier, doReconnect, username));

            } else if (doReconnect) {
                scheduler.schedule(() -> {
                    requestProfileLogin(username, doReconnect);
                }, 21, TimeUnit.SECONDS);
            }

        } else {
            if (doReconnect && appSessionManager.getSession() != null) {
                scheduler.schedule(() -> {
                    requestProfileLogin(username, doReconnect);
                }, 5, TimeUnit.SECONDS);
            }
        }
    }


    /**
     * Only step 0 stores the balance. Any other step returns the previous value, which is -1 until
     * a step-0 call has run. For example, (0, 50) returns 50, and a later (1, 80) still returns
     * 50.
     */
    public int updatePreBalance(int step, int balance) {
        if (step == 0) {
            casinoTurns = balance;
        }
        Logger.log("DataServices", "first_sale set pre_balance: " + casinoTurns);
        return casinoTurns;
    }


    public boolean isLoaded() {
        return started;
    }


    public void requestInstagramProfile() {

        Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile()");

        if (requestsArePossible() && !paused) {
            final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.INSTAGRAM_API_REQUEST_USER_PROFILE;

            if (checkPendingRequestsList2(requestIdentifier, null)) {
                apiClient.requestInstagramUserProfile(new RequestCallback() {
                        protected void handleInstagramProfile(InstagramUserProfile result) {

                            super.onServiceResult(result);

                            Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile() - onServiceResult() - result.username = " + result.getInstagramUsername());

                            removePendingRequest(requestIdentifier, null);

                            // On error the profile is set to null, so readers of AuthCodeStore
                            // proceed without a username instead of keeping an older one.
                            AuthCodeStore.getInstance().setProfile(result);
                            fireApiRequestFinishedNotification(requestIdentifier, "INSTAGRAM_API_REQUEST_USER_PROFILE_FINISHED", result, null);
                        }

                        @Override
                        protected void onServiceResult(Object result) {
                            handleInstagramProfile((InstagramUserProfile)result);
                        }

                        @Override
                        protected void onError(Exception e) {
                            super.onError(e);

                            Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile() - onError() - exception = " + e.getMessage());

                            removePendingRequest(requestIdentifier, null);

                            // Reported as a handled exception; the flow continues and the error
                            // notification is still fired.
                            CrashReporter.logException(e, "getting instagram username from instagram-api failed! App will proceed without username.");

                            AuthCodeStore.getInstance().setProfile(null);
                            fireApiRequestError(requestIdentifier, e);
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                            Logger.log("DataServices", "instagramDebug - requestInstagramUserProfile() - onStart()");

                            DataService.this.fireRequestStartedNotification(requestIdentifier);
                        }
                    }
                );
            }
        }
    }

    public void setCoordinates(final double lat, final double lng) {

        // The array is created lazily, so getCoordinates returns null until the first call.
        if (coordinates == null) {
            coordinates = new double[2];
        }

        // Values outside [-90, 90] are clamped; 95 becomes 90.
        coordinates[0] = Math.max(-90, Math.min(90, lat));  // latitude

        // longitude: [-180 ... +180)
        if ((lng<-180) || (180<=lng)) {
            // Java's % keeps the dividend's sign, hence the +360 before the second %. Examples:
            // 190 gives (10+360)%360-180 = -170; -190 gives (-10+360)%360-180 = 170; 180 gives
            // -180.
            coordinates[1] = ((lng-180)%360+360)%360-180;
        }
        else {
            coordinates[1] = lng;
        }

    }

    public void scheduleDelayedRefresh(final boolean fullRefresh) {

        // Does nothing until both timestamps have been set to positive values.
        if (lastConnectMillis <= 0 || lastCreditTime <= 0) return;

        // A partial refresh runs only when the last connect is not newer than the last credit
        // time. A full refresh skips this check.
        if (!fullRefresh && lastConnectMillis > lastCreditTime) {
            return;
        }

        if (!busy2.getAndSet(true)) {

            // Deep only for a full refresh where the connect is more than 30 000 ms after the
            // credit time; for example, 40 000 ms later clears all inbound lists as well.
            final boolean deep = fullRefresh && lastConnectMillis - lastCreditTime > (30 * 1000);

            Handler h = new Handler(Looper.getMainLooper());
            // Runs on the main looper 2000 ms later, not on the caller's thread.
            h.postDelayed(() -> {

                requestConversationsAndMarketingMessages(30);

                ProfileManager.getInstance().clearCachedConversationMessagesList(true);
                ProfileManager.getInstance().clearFullDetailsProfiles(true);
                if (deep) {
                    ProfileManager.getInstance().clearAllInboundLists();
                }
                // A failure in these clears is reported and swallowed so that busy2 is still reset
                // below.
                try {
                    ProfileManager.getInstance().clearGalleryRequestList(true);
                    ProfileManager.getInstance().clearGalleryAccessList(true);
                    ProfileManager.getInstance().clearConversationProposalList(true);
                } catch (Throwable e) {
                    CrashReporter.report(e);
                }

                busy2.set(false);

            }, 2000);
        }
    }




    public void requestLikeList2(final int limit, final int offset) {

        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList(offset = " + offset + ")");

        if (appSessionManager.getSession() == null || !requestsArePossible() || paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.LIKE_PROFILES_LIST;

        final CounterState counter = new CounterState();
        counter.setCount(limit);
        counter.setLimit(offset);

        // The pending key is null, not the counter, so while any like-list page is in flight,
        // another like-list request is skipped whatever its offset.
        if (checkPendingRequestsList2(requestIdentifier, null)) {


            apiClient.requestLikeList(counter, new RequestCallback() {

                protected void handleUserProfileList(UserProfileListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);

                    Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList(limit = " + limit + " ; offset = " + offset + ") - onServiceResult");

                    // With limit 0 nothing is cached and no finished notification is fired, though
                    // the pending entry is already removed.
                    if (limit > 0 && result != null && result.getList() != null) {
                        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList() - onServiceResult - result seems valid");

                        if (offset == 0) {
                            Logger.log("DataServices", "matchGameVoteDebug:     requestLikeList() - onServiceResult - clearCachedLikeList");
                            ProfileManager.getInstance().clearLikeList(false);
                        }

                        ProfileManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.LIKE);

                        if (offset == 0) {
                            ProfileManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.LIKE);
                        }

                        fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_LIKE_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                    }
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleUserProfileList((UserProfileListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    DataService.this.fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }


    public void setServerTime(long serverTime) {
        lastActivityTime = serverTime;
    }


    public void requestLikeMeList2(final int limit, final int offset, final boolean posLike, final Runnable callback) {

        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList(offset = " + offset + ")");

        if (appSessionManager.getSession() == null || !requestsArePossible() || paused)
            return;

        final DataServiceGlobals.RequestIdentifier requestIdentifier = DataServiceGlobals.RequestIdentifier.LIKE_ME_PROFILES_LIST;

        final CounterState counter = new CounterState();
        counter.setCount(limit);
        counter.setLimit(offset);
        // posLike is sent with the request and also decides below whether the like counter is
        // refreshed.
        counter.setEnabled(posLike);

        if (checkPendingRequestsList2(requestIdentifier, null)) {

            apiClient.requestLikeMeList(counter, new RequestCallback() {

                protected void handleUserProfileList(UserProfileListResponse result) {
                    super.onServiceResult(result);
                    removePendingRequest(requestIdentifier, null);

                    Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList(limit = " + limit + " ; offset = " + offset + ") - onServiceResult");

                    // These steps run before the result check, so the counter refresh and the
                    // callback happen even for a null or empty result.
                    if (posLike) {
                        requestCounterLikeNew();
                    }

                    if (callback != null) {
                        // The caller's callback always runs on the main thread, 4000 ms after the
                        // response.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(callback, 4000);
                    }


                    if (limit > 0 && result != null && result.getList() != null) {
                        Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList() - onServiceResult - result seems valid");

                        if (offset == 0) {
                            Logger.log("DataServices", "matchGameVoteDebug:     requestLikeMeList() - onServiceResult - clearCachedLikeList");
                            ProfileManager.getInstance().clearLikeMeList(false);
                        }

                        ProfileManager.getInstance().cacheProfilesByListType(result.getList(), Identifiers.UserListTypeIdentifier.LIKE_ME);

                        if (offset == 0) {
                            ProfileManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.LIKE_ME);
                        }

                        fireApiRequestFinishedNotification(requestIdentifier, "NOTIF_API_GET_LIKE_ME_PROFILES_LIST_REQUEST_FINISHED", result, offset);
                    }
                }

                @Override
                protected void onServiceResult(Object result) {
                    handleUserProfileList((UserProfileListResponse) result);
                }

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    removePendingRequest(requestIdentifier, null);
                    fireApiRequestError(requestIdentifier, e);
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    DataService.this.fireRequestStartedNotification(requestIdentifier);
                }
            });
        }
    }


    public void setPaused(boolean paused) {
        this.paused = paused;
    }


}
