package com.example.myapp.DataServices;

import app.report.CounterState;

import com.example.myapp.DataServices.DataAdapter.Responses.UserProfileListResponse;
import com.example.myapp.constants.Identifiers;
import com.example.myapp.networking.RequestCallback;

import java.util.concurrent.TimeUnit;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Callback for one page of the blocked profiles list.
 */
class BlockedProfilesRequest extends RequestCallback {
    final CounterState val$counter;
    final DataService val$ds;
    final int val$pageIndex;
    final int val$pageSize;
    final DataServiceGlobals.RequestIdentifier val$rid;
    final boolean val$retryOnFailure;

    BlockedProfilesRequest(DataService dataService, DataServiceGlobals.RequestIdentifier requestIdentifier, CounterState counterState, int pageIndex, boolean retryOnFailure, int pageSize) {
        this.val$ds = dataService;
        this.val$rid = requestIdentifier;
        this.val$counter = counterState;
        this.val$pageIndex = pageIndex;
        this.val$retryOnFailure = retryOnFailure;
        this.val$pageSize = pageSize;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.val$ds.onRequestStarted(this.val$rid);
    }

    protected void onBlockedListResult(final UserProfileListResponse userProfileListResponse) {
        super.onServiceResult(userProfileListResponse);
        this.val$ds.completeRequest(this.val$rid, this.val$counter);
        // A null response or null list leaves the cache alone and sends no notification.
        if (userProfileListResponse != null && userProfileListResponse.getList() != null) {
            // Page 0 clears the cached blocked list so the list starts fresh. Later pages add to
            // it.
            if (this.val$pageIndex == 0) {
                DataCachingManager.getInstance().clearBlockedList(false);
            }
            DataCachingManager.getInstance().cacheProfilesByListType(userProfileListResponse.getList(), Identifiers.UserListTypeIdentifier.BLOCKED);
            // The list is marked loaded only after the first page has been cached.
            if (this.val$pageIndex == 0) {
                DataCachingManager.getInstance().markListLoaded(Identifiers.UserListTypeIdentifier.BLOCKED);
            }
            // The page index goes with the notification so listeners can tell the first page from
            // later ones.
            this.val$ds.notifyRequestFinished(this.val$rid, "NOTIF_API_GET_BLOCKED_PROFILES_LIST_REQUEST_FINISHED", userProfileListResponse, this.val$pageIndex);
        }
    }

    @Override
    protected void onError(final Exception exc) {
        super.onError(exc);
        this.val$ds.completeRequest(this.val$rid, this.val$counter);
        if (this.val$retryOnFailure && (!(exc instanceof HttpClientErrorException) || ((HttpClientErrorException) exc).getStatusCode().series() == org.springframework.http.HttpStatus.Series.SERVER_ERROR)) {
            // After 21 s the same page index and size are requested again, with the same retry
            // flag.
            this.val$ds.scheduler.schedule(new Runnable() {
                public void run() {
                    BlockedProfilesRequest.this.val$ds.retryBlockedList(BlockedProfilesRequest.this.val$pageSize, BlockedProfilesRequest.this.val$pageIndex, BlockedProfilesRequest.this.val$retryOnFailure);
                }
            }, 21, TimeUnit.SECONDS);
        }
        this.val$ds.handleRequestError(this.val$rid, exc);
    }

    @Override
    protected void onServiceResult(Object result) {
        onBlockedListResult((UserProfileListResponse) result);
    }
}
